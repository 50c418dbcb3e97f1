package MiraRio;

/**
 * The errors of the formula functions: "FUNCTION: message".
 */
public class FormulaErrors {
    public static DataSourceException create(String function, String message, Object[] args) {
        return ErrorFactory.create(ErrorCategory.STMT, "{0}: {1}", function, Messages.format(message, args));
    }
}
