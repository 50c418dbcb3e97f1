package MiraRio;

/**
 * The rows a SELECT returns: from offset (0: the first), at most limit (-1: all).
 */
public class RowRange {
    private final int offset, limit;

    public RowRange(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
