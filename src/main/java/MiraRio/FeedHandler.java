package MiraRio;

/**
 * Receives the items an op or a script pushes.
 */
public interface FeedHandler {
    void addItem(FeedWriter writer, RsbItem item) throws DataSourceException;
}
