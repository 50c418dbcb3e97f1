package MiraRio;

/**
 * A row of a result with its number (1 for the first row).
 */
public class IndexedRow implements RowSource {
    private final long rowNumber;

    public IndexedRow(long rowNumber) {
        this.rowNumber = rowNumber;
    }

    public long getRowNumber() {
        return rowNumber;
    }
}
