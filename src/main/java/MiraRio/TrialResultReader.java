/*
 * Wraps a cursor and counts down a read budget on each next call; once the counter is zero, string
 * values in non-exempt columns become a fixed notice trimmed to the column length.
 */
package MiraRio;

class TrialResultReader extends ResultCursorWrapper
{
    private int remainingReads;
    
    public TrialResultReader(final ResultCursor resultCursor, final int remainingReads) {
            super(resultCursor);
        this.remainingReads = remainingReads;
    }
    
    @Override
    public boolean next() throws Exception {
        // Halting at zero keeps masking on for every later row.
        if (this.remainingReads > 0) {
            --this.remainingReads;
        }
        return super.next();
    }
    
    @Override
    public Object getValue(final int index) throws Exception {
        Object o = super.getValue(index);
        if (this.remainingReads == 0 && o instanceof String) {
            final Column[] columns = super.getColumns();
            if (columns != null && index < columns.length) {
                final Column column = columns[index];
                if (!column.isExempt()) {
                    o = "N/A-Trial Version";
                    // A length-5 column gets the notice's first five characters.
                    if (column.getLength() < "N/A-Trial Version".length()) {
                        o = "N/A-Trial Version".substring(0, column.getLength());
                    }
                }
            }
        }
        return o;
    }
}
