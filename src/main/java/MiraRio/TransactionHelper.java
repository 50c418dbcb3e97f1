package MiraRio;

import java.sql.Statement;

/**
 * Runs the sync program's work on a target database in a transaction of its own: begin turns auto-commit off,
 * commit and rollback end the transaction; each is logged (level 3) when verbose. With inTransaction false they
 * leave the connection as it is.
 */
public class TransactionHelper {
    public static void begin(Database database, boolean inTransaction, boolean verbose, Logger2 logger) throws Exception {
        if (inTransaction) {
            database.getConnection().setAutoCommit(false);
            log(verbose, logger, database, "Transaction started.");
        }
    }

    public static void commit(Database database, boolean inTransaction, boolean verbose, Logger2 logger) throws Exception {
        if (inTransaction) {
            database.getConnection().commit();
            log(verbose, logger, database, "Transaction committed.");
        }
    }

    public static void rollback(Database database, boolean inTransaction, boolean verbose, Logger2 logger, Exception cause) throws Exception {
        if (inTransaction) {
            database.getConnection().rollback();
            log(verbose, logger, database, "Transaction rolled back: " + ConfigUtil.getMessage(cause));
        }
    }

    public static void setAutoCommit(Database database, boolean autoCommit) throws Exception {
        database.getConnection().setAutoCommit(autoCommit);
    }

    /** DROP TABLE of the table, its name's parts quoted as the target quotes names. */
    public static void dropTable(Database database, Table table) throws Exception {
        SqlDialect dialect = SqlDialect.of(database.getConnection());
        StringBuilder name = new StringBuilder();
        for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getName()}) {
            name.append(ConfigUtil.isNullOrEmpty(part) ? "" : (name.length() > 0 ? "." : "") + dialect.quote(part));
        }
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute("DROP TABLE " + name);
        }
    }

    private static void log(boolean verbose, Logger2 logger, Database database, String message) {
        if (verbose && logger != null) {
            logger.log(3, LogCategory.SQL.forProvider(database.getProviderName()), "{0}", message);
        }
    }
}
