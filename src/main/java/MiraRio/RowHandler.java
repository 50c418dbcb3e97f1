package MiraRio;

/**
 * Called with the session of an op for each row the op gives (the session's result row).
 */
public interface RowHandler {
    void onRow(DatabaseSession session) throws DataSourceException;
}
