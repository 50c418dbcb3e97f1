package MiraRio;

/**
 * The driver settings of a sync target adapter (BaseDriver): enabled when the adapter uses them.
 */
public class DriverSettings {
    public boolean enabled;
}
