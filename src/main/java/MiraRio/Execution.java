package MiraRio;

/**
 * One run of a query: its connection and request, the offset it starts at and its options.
 */
public class Execution implements Context {
    private final Connection connection;
    private final int offset;
    private final Options options;
    private ValueConverter converter;

    public Execution(Connection connection, int offset, Options options) {
        this.connection = connection;
        this.offset = offset;
        this.options = options;
    }

    @Override
    public StatementPlan getRequest() {
        return connection.getRequest();
    }

    @Override
    public JdbcConnection getEnvironment() {
        return connection.getJdbcConnection();
    }

    @Override
    public ValueConverter getConverter(boolean create) {
        if (converter == null && create) {
            converter = new DefaultConverter();
        }
        return converter;
    }

    public int getOffset() {
        return offset;
    }

    public Options getOptions() {
        return options;
    }

    /** Writes a line of the query's progress to the connection's log (verbosity 3). */
    public static void log(String message, Logger2 logger) {
        logger.log(3, LogCategory.QUERY, message);
    }
}
