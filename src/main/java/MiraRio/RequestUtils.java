package MiraRio;

import java.util.Map;

/**
 * Helpers that read the HTTP settings of a session, and the last response body an OData request left on it.
 */
public class RequestUtils {
    /** The session attribute that holds the last JSON response body of an OData request. */
    public static final String LAST_RESPONSE = "odata.lastResponse";

    /** The logger a request of this session writes to: the session's "logger" object, when it has one. */
    public static Logger2 getLogger(DatabaseSession session) throws DataSourceException {
        Object logger = session.getObject("logger");
        // Returns null when the session has no "logger" object or it is not a Logger2, and callers
        // pass that null on to HttpRequest.
        return logger instanceof Logger2 ? (Logger2) logger : null;
    }

    /** The last JSON response body an OData request (ErrorHolder, AuthHandler) read in this session; null if none. */
    public static String getLastResponse(DatabaseSession session) throws DataSourceException {
        // The stored attribute must be a String or null, or the cast throws.
        return (String) session.getAttribute(LAST_RESPONSE);
    }

    /** The value of a top-level member of a JSON object (a string, number, boolean, map or list); null when absent. */
    public static Object getJsonValue(String json, String key) {
        try {
            // A null body, text that is not JSON, and a JSON array or scalar all give null, the
            // same as an absent key.
            Object document = json == null ? null : JsonResultParser.read(json);
            return document instanceof Map ? ((Map<?, ?>) document).get(key) : null;
        } catch (DataSourceException notJson) {
            return null;
        }
    }

    /** An op's request can be run: it runs on a connection. */
    public static boolean isValidRequest(DatabaseSession session) throws DataSourceException {
        // Checks only that a connection object is present on the session.
        return session.getObject("connection") != null;
    }
}
