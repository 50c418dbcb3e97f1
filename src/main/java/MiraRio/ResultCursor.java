package MiraRio;

/**
 * The rows of a result, read forward; columns are numbered from 0.
 */
public interface ResultCursor {
    boolean next() throws Exception;

    Object getValue(int column) throws Exception;

    Column[] getColumns() throws Exception;

    void close() throws Exception;
}
