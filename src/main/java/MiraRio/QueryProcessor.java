package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A statement object that runs a parsed query in the driver (AzureAdMetadataSource): set connection, query,
 * parameters and options, then execute(). It checks the query, resolves the columns of its tables into its scope
 * (tables that don't exist are an error), rewrites it and runs it.
 */
public abstract class QueryProcessor {
    protected Connection2 connection;
    protected Query query;
    protected Parameters parameters;
    protected Options options = new Options();
    protected QueryOptions rewriteOptions = new QueryOptions();
    protected ExecutionContext executionContext;
    protected Hashtable<String, ColumnFilter> scope;
    protected boolean executing;
    protected boolean loggingEnabled;
    /** The id of the request the query runs as. */
    protected int requestMode = 1;

    public abstract ExecutionResult execute() throws Exception;

    public abstract boolean supportsPassthrough();

    public abstract void applyRewriteRules(Query query) throws Exception;

    public abstract ResultCursor executeQuery() throws Exception;

    /** The columns of the table, as filters by the table's name in lower case. */
    protected abstract Hashtable<String, ColumnFilter> getTableColumns(String catalog, String schema, String table, ArrayList<ChildRecord> childRecords) throws Exception;

    /** A query that could not be parsed is an error; the connection's log says whether queries are logged. */
    public void checkQuery() throws Exception {
        if (query.getException() != null) {
            throw query.getException();
        }
        loggingEnabled = connection.getLogger() != null;
    }

    /**
     * The kind of the statement: 0 for the driver's information views, 1 for the connection properties, 4 for the
     * options, 6 for the other tables; 6 for a statement that is not a SELECT.
     */
    public int getStatementType() {
        return 6;
    }

    /** The information views (0) and the options (4) are views the driver has no rows for. */
    protected void prepare() throws Exception {
        int type = getStatementType();
        if (type == 0 || type == 4) {
            throw JdbcProxy.unsupported("SELECT from " + query.getStatement().getTableName());
        }
    }

    /** A query rewritten in place needs nothing more. */
    public void rewriteQuery() throws Exception {
    }

    protected Hashtable<String, ColumnFilter> createScope() {
        return new Hashtable<String, ColumnFilter>();
    }

    /** Keeps the columns of the query's tables that ScopeResolver resolved. */
    protected void setResolution(Hashtable<String, ColumnFilter> resolution) {
        scope.putAll(resolution);
    }

    /** The scope of a query with several parts: each table of the query must have been resolved. */
    protected void prepareScope() throws Exception {
        for (Table table : TableCollector.collect(query.getStatement())) {
            if (!scope.containsKey(table.getName().toLowerCase())) {
                throw ErrorFactory.create(ErrorCategory.STMT, "Table or view [{0}] not found.", table.getName());
            }
        }
    }
}
