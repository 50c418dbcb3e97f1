package MiraRio;

/**
 * The context a SELECT is read in: its request (plan -> command (RequestHandle) -> definition (Query) -> statement),
 * its environment (the JDBC connection, with its logger) and the converter of its values.
 */
public interface Context {
    StatementPlan getRequest();

    JdbcConnection getEnvironment();

    ValueConverter getConverter(boolean create);
}
