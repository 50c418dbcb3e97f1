package MiraRio;

/**
 * The parser's messages, from the MessageCatalog; {n} is replaced by the n-th argument.
 */
public class Messages {
    public static String format(String key, Object... args) {
        return MessageCatalog.formatMessage(key, args);
    }

    public static String get(String key) {
        return format(key);
    }
}
