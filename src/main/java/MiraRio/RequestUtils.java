package MiraRio;

/**
 * Helpers that read the HTTP settings of a session.
 */
public class RequestUtils {
    /** The options a request of this session is made with: the session's logger ("logger"), when it has one. */
    public static Logger2 getConnectionOptions(DatabaseSession session) throws DataSourceException {
        Object logger = session.getObject("logger");
        return logger instanceof Logger2 ? (Logger2) logger : null;
    }
}
