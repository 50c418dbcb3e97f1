package MiraRio;

/**
 * Helpers over chained exceptions.
 */
public class ExceptionWrapper {
    public static String getRootMessage(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.getMessage();
    }
}
