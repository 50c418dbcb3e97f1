package MiraRio;

/**
 * The connection settings flags of a sync target adapter (BaseDriver): customized when the adapter changed them.
 */
public class DriverConnectionSettings {
    public boolean customized;
}
