package MiraRio;

import java.sql.Connection;

/**
 * The driver's own DatabaseMetaData (through JdbcProxy; TracedDatabaseMetaData wraps it): what the driver and its
 * connection are. The catalog methods (getTables, getColumns, getProcedures, ...) are not supported yet.
 */
public class JdbcDatabaseMetaData {
    private final JdbcConnection connection;

    public JdbcDatabaseMetaData(JdbcConnection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getURL() {
        return connection.getUrl();
    }

    public String getUserName() {
        return connection.getProperty("User");
    }

    public String getDatabaseProductName() {
        return "Microsoft Azure AD (Microsoft Graph)";
    }

    public String getDatabaseProductVersion() {
        return "v1.0";
    }

    public String getDriverName() {
        return "MiraRio Azure AD JDBC driver";
    }

    public String getDriverVersion() {
        return AzureAdDriver.MAJOR_VERSION + "." + AzureAdDriver.MINOR_VERSION;
    }

    public int getDriverMajorVersion() {
        return AzureAdDriver.MAJOR_VERSION;
    }

    public int getDriverMinorVersion() {
        return AzureAdDriver.MINOR_VERSION;
    }

    public int getJDBCMajorVersion() {
        return 4;
    }

    public int getJDBCMinorVersion() {
        return 2;
    }

    public String getIdentifierQuoteString() {
        return "\"";
    }

    public boolean isReadOnly() {
        return connection.isReadOnly();
    }

    public int getDefaultTransactionIsolation() {
        return Connection.TRANSACTION_NONE;
    }

    public boolean supportsTransactions() {
        return false;
    }

    public boolean supportsTransactionIsolationLevel(int level) {
        return level == Connection.TRANSACTION_NONE;
    }

    /** Name characters besides letters, digits and '_' (see StringInput). */
    public String getExtraNameCharacters() {
        return "$#";
    }

    /** The keywords that are not SQL:2003 keywords. */
    public String getSQLKeywords() {
        return "EXEC";
    }

    /** No SQL functions are supported yet. */
    public String getNumericFunctions() {
        return "";
    }

    public String getStringFunctions() {
        return "";
    }

    public String getSystemFunctions() {
        return "";
    }

    public String getTimeDateFunctions() {
        return "";
    }

    /** Names keep their case. */
    public boolean storesUpperCaseIdentifiers() {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() {
        return false;
    }
}
