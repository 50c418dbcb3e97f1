package MiraRio;

/**
 * The capabilities a connection wrapper declares in place of its connection's (CapabilityMap).
 */
public interface CapabilityOverrides {
}
