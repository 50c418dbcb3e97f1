package MiraRio;

/**
 * A ResultCursor that hands each call to the cursor it wraps; a subclass changes what it reads. A typed read
 * (getValue(column, type)) goes through this cursor's getValue(column).
 */
public class ResultCursorWrapper implements ResultCursor {
    private final ResultCursor cursor;

    public ResultCursorWrapper(ResultCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean next() throws Exception {
        return cursor.next();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return cursor.getValue(column);
    }

    @Override
    public Column[] getColumns() throws Exception {
        return cursor.getColumns();
    }

    @Override
    public void close() throws Exception {
        cursor.close();
    }

    @Override
    public int getUpdateCount() throws Exception {
        return cursor.getUpdateCount();
    }
}
