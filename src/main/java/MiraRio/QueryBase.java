package MiraRio;

/**
 * A query prepared on a connection (context) with its text, parameter values and options: the provider (the
 * connection's Session) makes its command (a StatementPlan) and runs it. prepare() runs before execute(), and
 * transform() gets the result.
 */
public abstract class QueryBase {
    protected StatementPlan command;
    protected String queryText;
    protected Parameters queryParameters;
    protected JdbcConnection context;
    protected Options options;

    protected abstract void prepare() throws Exception;

    protected abstract ResultCursor transform(ResultCursor result) throws Exception;

    public abstract ResultCursor execute() throws Exception;

    protected Session getProvider() {
        return context.getSession();
    }

    protected StatementPlan createCommand(Session provider, RequestHandle handle) {
        return provider.prepare(handle);
    }
}
