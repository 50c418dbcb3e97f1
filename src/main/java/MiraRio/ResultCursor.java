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

    /** The value of the column in the current row is null. */
    default boolean isNullColumn(int column) throws Exception {
        return getValue(column) == null;
    }

    /** The number of rows read at a time; 0: the cursor decides. */
    default int getFetchSize() {
        return 0;
    }

    /** java.sql.ResultSet's TYPE_FORWARD_ONLY or another type. */
    default int getCursorType() {
        return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }

    /** Moves to the row before; false when the cursor can't. */
    default boolean previous() throws Exception {
        return false;
    }

    /** Moves to the row of this index; false when the cursor can't. */
    default boolean moveTo(int row) throws Exception {
        return false;
    }

    /** The result has rows: a cursor read forward can't tell before it reads. */
    default boolean hasRows() throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("hasRows");
    }

    /** Rows are left after the current one: a cursor read forward can't tell before it reads. */
    default boolean hasMoreRows() throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("hasMoreRows");
    }

    /** Reads the next batch of rows; false when none was left. A cursor that reads as next() goes has no batches. */
    default boolean fetch(int batchSize) throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("fetch");
    }

    /** Moves back before the first row. */
    default void reset() throws Exception {
        if (!rewindTo(0)) {
            throw new java.sql.SQLFeatureNotSupportedException("reset");
        }
    }
}
