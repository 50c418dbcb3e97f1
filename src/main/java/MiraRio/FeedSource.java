package MiraRio;

/**
 * Where a FeedCache gets its items: it reads them into the writer's current handler (and the feed's header
 * into the writer's output item). The flag is false on every path of the driver.
 */
public interface FeedSource {
    void read(FeedWriter writer, boolean flag) throws DataSourceException;
}
