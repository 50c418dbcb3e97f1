package MiraRio;

/**
 * What the SQL of a statement is written with: the target's dialect, and the context the statement was read in
 * (none for a statement built in code).
 */
public class SqlGenerator {
    private SqlDialect dialect;
    private QueryContext statementContext;

    public SqlGenerator(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public void setStatementContext(QueryContext statementContext) {
        this.statementContext = statementContext;
    }

    public QueryContext getStatementContext() {
        return statementContext;
    }

    public void setDialect(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public SqlDialect getDialect() {
        return dialect;
    }
}
