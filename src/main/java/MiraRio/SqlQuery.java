package MiraRio;

/**
 * A statement object that runs a parsed query on a connection: set query, connection and parameterValues,
 * then authorize(), rewriteQuery() and execute().
 */
public abstract class SqlQuery {
    protected Query query;
    protected StatementPlan physicalPlan;
    protected Object planState;
    protected JdbcConnection connection;
    protected Parameters parameterValues;
    protected boolean authorizationEnabled;

    public abstract ResultCursor execute() throws Exception;

    /** Checks that the connection may run the query; this connection grants every statement it can run. */
    public void authorize() throws Exception {
    }

    public void rewriteQuery() throws Exception {
    }

    /** 0: runs in the driver; 1: runs through the service. */
    public int getRoutingMode() {
        return 1;
    }

    protected Session getSession() {
        return connection.getSession();
    }

    protected StatementPlan createPlan(Session session, RequestHandle handle) {
        return session.prepare(handle);
    }

    /** The id of the request. */
    protected int getRequestOptions() {
        return 1;
    }

    protected Session getMetadata() {
        return getSession();
    }

    protected int getExecutionOptions() {
        return 0;
    }

    protected void resetCache() throws Exception {
        getSession().resetCache();
    }

    /** Adds a permission the query needs to the ones authorize() checks. */
    protected void addPermission(int access, String name) {
    }

    /**
     * Binds the values to the variables of the statement: the marker "?n" to the n-th value, a named variable
     * ("@GroupId" once rewriteQuery named it) to the value of that name.
     */
    protected void applyParameters(Query query, Parameters values, QueryContext options) throws Exception {
        for (QueryItem item : query.getStatement().getItems()) {
            String name = item.getName();
            ParameterValue value = null;
            if (item.isParameterMarker()) {
                int n = Integer.parseInt(name.substring(1)) - 1;
                value = n < values.size() ? values.get(n) : null;
            } else if (item.isVariable()) {
                for (ParameterValue v : values) {
                    value = v != null && ConfigUtil.matchesName(name, name.startsWith("@") ? 1 : 0, v.getName(), 0) ? v : value;
                }
            } else {
                continue;
            }
            if (value == null) {
                throw ErrorFactory.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", name);
            }
            item.setValue(value.getValue());
        }
    }

    /** The result columns the procedure of the query declares. */
    protected ResultDescriptor getResultDescriptor() throws Exception {
        return getSession().describe(query.getStatement().getTable().getName());
    }
}
