package MiraRio;

/**
 * An argument a method does not take.
 */
public class ArgumentException extends IllegalArgumentException {
    public ArgumentException(String message) {
        super(message);
    }

    /** Throws when the condition on the arguments is false. */
    public static void check(boolean condition) {
        if (!condition) {
            throw new ArgumentException("The argument is not valid.");
        }
    }
}
