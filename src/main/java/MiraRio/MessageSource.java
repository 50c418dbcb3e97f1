package MiraRio;

/**
 * Looks up the text of a message by its key.
 */
public interface MessageSource {
    String getMessage(String propertyName, String key);
}
