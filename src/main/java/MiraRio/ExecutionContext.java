package MiraRio;

/**
 * Where a query of a QueryProcessor runs: the connection it sees (AzureAdMetadataSource's wrapper, with its SQL
 * functions) and the request (the query and its properties). Its scalar functions are evaluated in it.
 */
public class ExecutionContext implements EvaluationContext {
    private final Connection2 connection;
    private final RequestHandle request;

    public ExecutionContext(Connection2 connection, RequestHandle request) {
        this.connection = connection;
        this.request = request;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public RequestHandle getRequest() {
        return request;
    }
}
