package MiraRio;

/**
 * Reads the rows of one table of a SELECT into its row buffer, a page at a time: configure and open it, then fetch
 * until it has no more rows. The readers of the tables of a FROM list are chained (setNext).
 */
public interface Reader {
    RowBuffer getRows();

    Column[] getColumns() throws Exception;

    int getFieldCount();

    /** Sets the limits: at most maxRows rows (-1: all), pages of pageSize, the rows from offset, at most limit (-1: all). */
    void configure(int maxRows, int pageSize, int offset, int limit) throws Exception;

    void open(Query query, int offset, Options options) throws Exception;

    /** Reads the next page into the row buffer (the first one on the first pass); false when there are no more rows. */
    boolean fetch(boolean firstPass) throws Exception;

    void setNext(Reader next);

    void setWarningListener(WarningListener listener);

    void dispose(boolean all) throws Exception;
}
