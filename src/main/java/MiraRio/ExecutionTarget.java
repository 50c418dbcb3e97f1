package MiraRio;

/**
 * What a query runs on: the JDBC connection and the request (the prepared plan) being run.
 */
public class ExecutionTarget {
    private final JdbcConnection connection;
    private final StatementPlan request;

    public ExecutionTarget(JdbcConnection connection, StatementPlan request) {
        this.connection = connection;
        this.request = request;
    }

    public JdbcConnection getJdbcConnection() {
        return connection;
    }

    public StatementPlan getRequest() {
        return request;
    }
}
