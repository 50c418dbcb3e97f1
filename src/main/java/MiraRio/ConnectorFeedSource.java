package MiraRio;

/**
 * A feed source that runs an op: its input is the writer's current query item, and each row it pushes is an item of the feed.
 */
public class ConnectorFeedSource implements FeedSource {
    private final Command command;

    public ConnectorFeedSource(Command command) {
        this.command = command;
    }

    @Override
    public void read(FeedWriter writer, boolean flag) throws DataSourceException {
        writer.call(command, writer.getQuery(), null, null, writer.createItem());
    }
}
