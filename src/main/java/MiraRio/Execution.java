package MiraRio;

/**
 * One run of a query: its connection and request, the offset it starts at and its options.
 */
public class Execution implements Context {
    private final ExecutionTarget target;
    private final int offset;
    private final Options options;
    private ValueConverter converter;

    public Execution(ExecutionTarget target, int offset, Options options) {
        this.target = target;
        this.offset = offset;
        this.options = options;
    }

    @Override
    public StatementPlan getRequest() {
        return target.getRequest();
    }

    @Override
    public JdbcConnection getEnvironment() {
        return target.getJdbcConnection();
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
