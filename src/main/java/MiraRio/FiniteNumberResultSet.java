/*
 * Wraps another cursor and forwards every navigation, metadata, close and listener call to it
 * unchanged. Only values read through either getValue overload go through sanitizeNumber first.
 * Row count, columns and cursor type therefore match the wrapped cursor exactly.
 */
package MiraRio;

/**
 * ResultCursor implementation to convert Infinite and NaN values to SQL NULL.
 */
class FiniteNumberResultSet implements ResultCursor {
    private ResultCursor delegate;

    public FiniteNumberResultSet(ResultCursor delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean next() throws Exception {
        return delegate.next();
    }

    @Override
    public boolean previous() throws Exception {
        return delegate.previous();
    }

    @Override
    public boolean moveTo(int row) throws Exception {
        return delegate.moveTo(row);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public Column[] getColumns() throws Exception {
        return delegate.getColumns();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return sanitizeNumber(delegate.getValue(column));
    }

    @Override
    public Object getValue(int column, int type) throws Exception {
        return sanitizeNumber(delegate.getValue(column, type));
    }

    @Override
    public int getCursorType() {
        return delegate.getCursorType();
    }

    @Override
    public int getRowCount() {
        return delegate.getRowCount();
    }

    @Override
    public void setWarningListener(WarningListener listener) {
        delegate.setWarningListener(listener);
    }

    /**
     * Only Double and Float values are checked: a NaN or infinite value becomes null. Finite
     * values, other types and null pass through as they are, e.g. Double 1.0/0 returns null and
     * Double 2.5 returns 2.5.
     */
    private Object sanitizeNumber(Object value) {
        if (value instanceof Double) {
            Double n = (Double)value;
            if (Double.isInfinite(n) || Double.isNaN(n)) {
                value = null;
            }
        }
        else if (value instanceof Float) {
            Float n = (Float)value;
            if (Float.isInfinite(n) || Float.isNaN(n)) {
                value = null;
            }
        }
        return value;
    }

}
