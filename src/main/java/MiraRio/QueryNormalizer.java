package MiraRio;

/**
 * Brings a statement into the normal form the engine runs. EXEC and CALL statements are already in it;
 * the SELECT rules come with the SELECT engine.
 */
public class QueryNormalizer {
    public Statement2 normalize(SchemaContext context, Statement2 statement, JdbcConnection connection) throws Exception {
        return statement;
    }

    public Exception getError() {
        return null;
    }
}
