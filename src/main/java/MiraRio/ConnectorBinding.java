package MiraRio;

/**
 * The row callback handed to DatabaseSession.executeWithMode and insert.
 */
public interface ConnectorBinding {
    /** Called with each row the op pushes. */
    void retainColumns(ResponseRow row) throws DataSourceException;
}
