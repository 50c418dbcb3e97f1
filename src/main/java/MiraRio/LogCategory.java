package MiraRio;

/**
 * The category a log line is written under.
 */
public enum LogCategory {
    QUERY, STATEMENT, SQL, DEFAULT;

    /** The category of the provider's lines: e.g. SQL/MariaDB. */
    public String forProvider(String provider) {
        return name() + "/" + provider;
    }
}
