package MiraRio;

/**
 * The member names an OData error body gives its message under, and the members that hold more detail.
 */
public class ErrorConstants {
    public static final String[] MESSAGE_KEYS = {"message", "Message", "error_description"};
    public static final String[] DETAIL_KEYS = {"details", "innererror", "internalexception"};
}
