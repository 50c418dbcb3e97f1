package MiraRio;

/**
 * The category a log line is written under.
 */
public enum LogCategory {
    QUERY, STATEMENT, SQL, DEFAULT
}
