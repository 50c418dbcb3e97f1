package MiraRio;

/**
 * Prepares queries on a connection (a QueryBase for the request) and runs them with their parameter values.
 */
public class QueryExecutor {
    private final JdbcConnection connection;
    private final Options options;

    public QueryExecutor(JdbcConnection connection, Options options) {
        this.connection = connection;
        this.options = options;
    }

    public QueryBase prepare(RequestHandle handle) throws Exception {
        Query query = handle.getDefinition();
        if (query.getException() != null) {
            throw query.getException();
        }
        ExecutableQuery prepared = new ExecutableQuery();
        prepared.queryText = query.getText();
        prepared.context = connection;
        prepared.options = options;
        return prepared;
    }

    /** Runs the prepared query with these values; at most maxRows rows are read (0: all). */
    public ResultCursor execute(QueryBase query, Parameters parameters, int maxRows) throws Exception {
        query.queryParameters = parameters;
        query.options.maxRows = maxRows;
        query.prepare();
        return query.transform(query.execute());
    }
}
