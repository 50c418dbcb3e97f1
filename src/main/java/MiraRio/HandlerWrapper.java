package MiraRio;

/**
 * The FeedHandler that hands each pushed row to the op's ConnectorBinding.
 */
public class HandlerWrapper implements FeedHandler {
    private final ConnectorBinding binding;

    public HandlerWrapper(ConnectorBinding binding) {
        this.binding = binding;
    }

    @Override
    public void addItem(FeedWriter writer, RsbItem item) throws DataSourceException {
        FeedItemSettings row = new FeedItemSettings(item);
        row.setWritable(true);
        binding.retainColumns(row);
    }
}
