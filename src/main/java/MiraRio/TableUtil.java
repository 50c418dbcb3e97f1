package MiraRio;

/**
 * Table checks against a session.
 */
public class TableUtil {
    /** The session knows the table: a system table or a table of the connection's metadata. */
    public static boolean exists(Session session, Table table) {
        try {
            session.getTableColumns(table.getName());
            return true;
        } catch (DataSourceException e) {
            return false;
        }
    }
}
