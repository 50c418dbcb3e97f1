package MiraRio;

/**
 * The rows of a result, read forward; columns are numbered from 0.
 */
public interface ResultCursor {
    boolean next() throws Exception;

    Object getValue(int column) throws Exception;

    Column[] getColumns() throws Exception;

    void close() throws Exception;

    /** The value as the java.sql.Types type asks; a cursor that doesn't convert gives it as it is. */
    default Object getValue(int column, int sqlType) throws Exception {
        return getValue(column);
    }

    /** The number of rows a statement changed; -1 for a result of rows. */
    default int getUpdateCount() throws Exception {
        return -1;
    }

    /** The number of rows read so far (or in all, when known). */
    default int getRowCount() {
        return -1;
    }

    default int getColumnCount() {
        return -1;
    }

    default boolean isScrollable() throws Exception {
        return false;
    }

    /** Moves back before the row of this index; false when the cursor can't. */
    default boolean rewindTo(int index) throws Exception {
        return false;
    }

    default void setWarningListener(WarningListener listener) {
    }
}
