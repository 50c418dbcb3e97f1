package MiraRio;

/**
 * How many rows a query returns: one only (singleRow), and the range of LIMIT/OFFSET.
 */
public class QuerySettings {
    private final boolean singleRow;
    private final RowRange range;

    public QuerySettings(boolean singleRow, RowRange range) {
        this.singleRow = singleRow;
        this.range = range;
    }

    public Boolean getSingleRow() {
        return singleRow;
    }

    public RowRange getRange() {
        return range;
    }
}
