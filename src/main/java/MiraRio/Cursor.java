package MiraRio;

/**
 * A prepared statement or open result that holds resources until it is closed.
 */
public interface Cursor {
    void close() throws Exception;
}
