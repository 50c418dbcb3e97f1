package MiraRio;

/**
 * The row callback handed to DatabaseSession.executeWithMode and call.
 */
public interface ConnectorBinding {
    /** Called before the op runs. */
    default void preExecute(DatabaseSession session) throws DataSourceException {
    }

    /** The value of a column the rows lack. */
    default String getDefaultValue() {
        // Unless overridden, a lacking column gets "" rather than null.
        return "";
    }

    /** Called with each row the op pushes. */
    void retainColumns(ResponseRow row) throws DataSourceException;
}
