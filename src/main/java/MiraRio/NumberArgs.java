package MiraRio;

/**
 * Reads the number arguments of the formula functions.
 */
public class NumberArgs {
    /** Puts the argument's number into value[0]; false when it is not a number. */
    public static boolean tryParse(String argument, double[] value) {
        try {
            value[0] = Double.parseDouble(argument.trim());
            return true;
        } catch (RuntimeException notANumber) {
            return false;
        }
    }

    /** Throws the error of a value that is not a number. */
    public static void invalidArgument(String function, String argument) throws DataSourceException {
        throw ErrorFactory.create(ErrorCategory.STMT, "The '{0}' value for parameter {1} in function '{2}' is invalid.", argument, 1, function);
    }
}
