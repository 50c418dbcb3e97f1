package MiraRio;

/**
 * A runner of a connection's statements: named only as the type of Connection2.createExecutor(); the driver runs them through JdbcStatement.
 */
public interface StatementExecutor {
}
