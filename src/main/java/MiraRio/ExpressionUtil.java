package MiraRio;

/**
 * Helpers for the names in expressions.
 */
public class ExpressionUtil {
    /** The same name of a table or column (in any case, quoted or not). */
    public static boolean sameName(String a, String b) {
        return ConfigUtil.namesEqual(a, b);
    }
}
