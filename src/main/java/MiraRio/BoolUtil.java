package MiraRio;

/**
 * Reads a flag that may be a Boolean or text.
 */
public class BoolUtil {
    public static boolean isTrue(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && ConfigUtil.parseBoolean(value.toString(), false);
    }
}
