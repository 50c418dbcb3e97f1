package MiraRio;

/**
 * A statement prepared by the Session: the request (the query and its properties) and the statement object that runs it.
 */
public class StatementPlan implements Cursor {
    private final RequestHandle planContext;
    private SqlQuery statement;

    public StatementPlan(RequestHandle planContext) {
        this.planContext = planContext;
    }

    public RequestHandle getPlanContext() {
        return planContext;
    }

    /** The command of the plan: its request. */
    public RequestHandle getCommand() {
        return planContext;
    }

    public SqlQuery getStatement() {
        return statement;
    }

    public void setStatement(SqlQuery statement) {
        this.statement = statement;
    }

    /** A plan holds nothing to release. */
    @Override
    public void close() {
    }
}
