package MiraRio;

import java.util.EnumMap;

/**
 * The capabilities a connection wrapper declares in place of its connection's, by capability.
 */
public class CapabilityMap extends EnumMap<Capability, Object> implements CapabilityOverrides {
    /** The wrapper's capabilities; the other two arguments (defaults, parent) of its callers' form are not needed. */
    public CapabilityMap(Connection2 connection, Object defaults, Object parent) {
        super(Capability.class);
    }
}
