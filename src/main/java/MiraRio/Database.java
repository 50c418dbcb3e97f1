package MiraRio;

/**
 * A sync target database as TransactionHelper uses it: its JDBC connection and the name its log lines give it.
 */
public interface Database {
    java.sql.Connection getConnection() throws Exception;

    String getProviderName();

    default boolean getAutoCommit() throws Exception {
        return getConnection().getAutoCommit();
    }
}
