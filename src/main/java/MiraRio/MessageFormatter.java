package MiraRio;

/**
 * Formats a message of a MessageSource: each {n} is replaced by the n-th argument.
 */
public class MessageFormatter {
    public static final String DEFAULT_PROPERTY = "message";

    public static String format(MessageSource source, String key, Object... args) {
        String text = source.getMessage(DEFAULT_PROPERTY, key);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                text = text.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return text;
    }

    public static DataSourceException createException(MessageSource source, String code, String format, Object... args) {
        return new DataSourceException(code, format(source, format, args));
    }
}
