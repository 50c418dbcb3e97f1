package MiraRio;

/**
 * The op coreClearMetadataCache (SYS_CLEARMETADATACACHE): the connection forgets the tables, columns and procedures
 * it has read; the next use reads them again.
 */
public class ClearMetadataCacheOperation implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        conn.clearMetadataCache();
        if (conn instanceof JdbcConnection) {
            ((JdbcConnection) conn).getSession().resetCache();
        }
    }

    @Override
    public String getDescription() {
        return "Clears the metadata cache.";
    }
}
