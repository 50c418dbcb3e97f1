package MiraRio;

/**
 * A scalar SQL function: its name, the java.sql.Types type of its result and how many arguments it takes.
 */
public abstract class ScalarFunction {
    private final String name;
    private final int sqlType;
    private final int minArguments, maxArguments;

    public ScalarFunction(String name, int sqlType, int minArguments, int maxArguments) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArguments = minArguments;
        this.maxArguments = maxArguments;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /** An error unless the function takes this many arguments. */
    protected void checkArguments(Object[] args) throws DataSourceException {
        if (args.length < minArguments || args.length > maxArguments) {
            throw ErrorFactory.create(ErrorCategory.STMT, "The function {0} takes {1} to {2} arguments, not {3}.", name, minArguments, maxArguments, args.length);
        }
    }

    protected boolean isNull(Object value) {
        return value == null;
    }
}
