package MiraRio;

/**
 * The code of a sync target adapter's log message.
 */
public enum MessageCode {
    ALTER_COLUMN;

    /** The code for the provider: e.g. ALTER_COLUMN/Databricks. */
    public String format(String provider) {
        return name() + "/" + provider;
    }
}
