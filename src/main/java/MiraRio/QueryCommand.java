package MiraRio;

/**
 * A JDBC statement's run of a query that returns rows: the SQL text, its parameter values and its maximum number of
 * rows on a connection. executeQuery() prepares and runs it (statement: the prepared query).
 */
public abstract class QueryCommand {
    protected JdbcConnection connection;
    protected String sql;
    protected Parameters parameters;
    protected QueryBase statement;
    protected int maxRows;

    public abstract ResultCursor executeQuery() throws Exception;

    public Options getOptions() {
        Options options = new Options();
        options.maxRows = maxRows;
        return options;
    }

    public Parameters getParameterValues() {
        return parameters;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
