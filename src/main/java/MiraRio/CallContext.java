/*
 * Adapts a FeedWriter to the DatabaseSession interface that commands such as AssignEligibleRole
 * receive. It wraps three items of the writer. The input item is not marked writable and backs
 * getProperty, getPropertyAt, getPropertyCount and getRoot. The writable result item is filled by
 * putString and putValue. The writable output item serves as metadata for queries. commit hands
 * the current result item to the feed callback and then empties it, so a command emits several
 * rows by repeating put then commit. The call and execute variants forward to the writer's call,
 * wrapping any ConnectorBinding in a HandlerWrapper. The select and query variants run the
 * writer's query and wrap each returned row.
 */
package MiraRio;

import java.util.Vector;

public class CallContext implements DatabaseSession
{
    private FeedHandler m_callback;
    private FeedWriter m_context;
    private FeedItemSettings m_inputItem;
    private FeedItemSettings m_outputItem;
    private FeedItemSettings m_resultItem;
    
    
    /**
     * The writer's result and output items are made writable and the input item is not; an item
     * the writer lacks leaves its field null, and the methods that use that field then have
     * nothing to read or write.
     */
    public CallContext(final FeedWriter context) {
        this.m_context = context;
        final RsbItem resultItem = context.getResultItem();
        if (resultItem != null) {
            this.m_resultItem = new FeedItemSettings(resultItem);
            this.m_resultItem.setWritable(true);
        }
        final RsbItem inputItem = context.getInputItem();
        if (inputItem != null) {
            this.m_inputItem = new FeedItemSettings(inputItem);
        }
        final RsbItem outputItem = context.getOutputItem();
        if (outputItem != null) {
            this.m_outputItem = new FeedItemSettings(outputItem);
            this.m_outputItem.setWritable(true);
        }
        this.m_callback = context.getCallback();
    }
    
    /**
     * resultItem and outputItem must not be null, since both are marked writable here; the input
     * item is stored as given.
     */
    public CallContext(final FeedWriter context, final FeedItemSettings item, final FeedItemSettings resultItem, final FeedItemSettings outputItem, final FeedHandler callback) {
        this.m_context = context;
        this.m_resultItem = resultItem;
        this.m_resultItem.setWritable(true);
        this.m_inputItem = item;
        this.m_outputItem = outputItem;
        this.m_outputItem.setWritable(true);
        this.m_callback = callback;
    }
    
    @Override
    public void call(final String operation) throws DataSourceException {
        if (operation == null) {
            throw new DataSourceException("rsb:call", "The operation must be specified.");
        }
        // Runs the named operation with no input item, callback, output item or result item.
        this.m_context.call(operation, null, null, null, null);
    }
    
    @Override
    public void execute(final Command operation) throws DataSourceException {
        if (operation == null) {
            throw new DataSourceException("rsb:call", "The operation must be specified.");
        }
        this.m_context.call(operation, null, null, null, null);
    }
    
    @Override
    public void executeWith(final Command operation, final ResponseRow item) throws DataSourceException {
        this.callWithInputItem(null, operation, item);
    }
    
    /**
     * A null item is replaced by an empty one, and name takes precedence over operation when both
     * are given. Only FeedItemSettings instances are accepted, because the writer is given the
     * RsbItem they wrap.
     */
    public void callWithInputItem(final String name, final Command operation, ResponseRow item) throws DataSourceException {
        FeedItemSettings cItem = null;
        if (name == null && operation == null) {
            throw new DataSourceException("rsb:call", "The operation must be specified.");
        }
        if (item == null) {
            item = new FeedItemSettings(new RsbItem());
        }
        if (!(item instanceof FeedItemSettings)) {
            throw new DataSourceException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cItem = (FeedItemSettings)item;
        if (name != null) {
            this.m_context.call(name, cItem.getItem(), null, null, null);
        }
        else {
            this.m_context.call(operation, cItem.getItem(), null, null, null);
        }
    }
    
    @Override
    public void executeWithMode(final Command operation, final ResponseRow item, final ConnectorBinding binding) throws DataSourceException {
        this.callWithInputItemAndCallback(null, operation, item, binding);
    }
    
    public void callWithInputItemAndCallback(final String name, final Command operation, ResponseRow item, final ConnectorBinding binding) throws DataSourceException {
        HandlerWrapper callback = null;
        FeedItemSettings cItem = null;
        if (name == null && operation == null) {
            throw new DataSourceException("rsb:call", "The operation must be specified.");
        }
        if (item == null) {
            item = new FeedItemSettings(new RsbItem());
        }
        if (!(item instanceof FeedItemSettings)) {
            throw new DataSourceException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cItem = (FeedItemSettings)item;
        // The binding is wrapped so it can be passed to the writer as the callback for this call.
        callback = new HandlerWrapper(binding);
        if (name != null) {
            this.m_context.call(name, cItem.getItem(), callback, null, null);
        }
        else {
            this.m_context.call(operation, cItem.getItem(), callback, null, null);
        }
    }
    
    @Override
    public void call(final String name, final ResponseRow inputItem, final ConnectorBinding binding, final ResponseRow outputItem, final ResponseRow resultItem) throws DataSourceException {
        this.callFull(name, null, inputItem, binding, outputItem, resultItem);
    }
    
    /**
     * A name is required here. Missing output and result items are created empty and writable, so
     * the called operation always has both to write into.
     */
    public void callFull(final String name, final Command operation, ResponseRow item, final ConnectorBinding binding, ResponseRow outputItem, ResponseRow resultItem) throws DataSourceException {
        HandlerWrapper callback = null;
        FeedItemSettings cItem = null;
        FeedItemSettings cOutputItem = null;
        FeedItemSettings cResultItem = null;
        if (name == null) {
            throw new DataSourceException("rsb:call", "The operation must be specified.");
        }
        if (item == null) {
            item = new FeedItemSettings(new RsbItem());
        }
        if (outputItem == null) {
            outputItem = new FeedItemSettings(new RsbItem());
            ((FeedItemSettings)outputItem).setWritable(true);
        }
        if (resultItem == null) {
            resultItem = new FeedItemSettings(new RsbItem());
            ((FeedItemSettings)resultItem).setWritable(true);
        }
        if (!(item instanceof FeedItemSettings)) {
            throw new DataSourceException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cItem = (FeedItemSettings)item;
        if (!(outputItem instanceof FeedItemSettings)) {
            throw new DataSourceException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cOutputItem = (FeedItemSettings)outputItem;
        if (!(resultItem instanceof FeedItemSettings)) {
            throw new DataSourceException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cResultItem = (FeedItemSettings)resultItem;
        // An item that is not writable, such as this context's input item, is rejected as an
        // output or result target; the type checks above run first so these casts hold.
        if (!cOutputItem.isWritable()) {
            throw new DataSourceException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }
        if (!cResultItem.isWritable()) {
            throw new DataSourceException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }
        callback = new HandlerWrapper(binding);
        if (name != null) {
            this.m_context.call(name, cItem.getItem(), callback, cOutputItem.getItem(), cResultItem.getItem());
        }
        else {
            this.m_context.call(operation, cItem.getItem(), callback, cOutputItem.getItem(), cResultItem.getItem());
        }
    }
    
    public void removeResultValue(final String name) throws DataSourceException {
        this.m_resultItem.remove(name);
    }
    
    @Override
    public ResponseRow getConnection() {
        // A fresh empty writable item is built on every call, and this context keeps no reference
        // to it.
        final FeedItemSettings connectionItem = new FeedItemSettings(new RsbItem());
        connectionItem.setWritable(true);
        return connectionItem;
    }
    
    public FeedWriter getContext() {
        return this.m_context;
    }
    
    @Override
    public ResponseRow[] selectAll(final String name, final ResponseRow item) throws DataSourceException {
        // The FeedCache is built from the writer, the name currently on top of the writer's name
        // stack and the requested name.
        return this.fetchItemsInternal(new FeedCache(this.m_context, this.m_context.nameStack.peek(), name), item, null);
    }
    
    @Override
    public ResponseRow[] selectRange(final String name, final ResponseRow inputItem, final ResponseRow range) throws DataSourceException {
        return this.fetchItemsInternal(new FeedCache(this.m_context, this.m_context.nameStack.peek(), name), inputItem, range);
    }
    
    @Override
    public String getProperty(final String item) throws DataSourceException {
        return this.m_inputItem.get(item);
    }
    
    @Override
    public String getPropertyAt(final String name, final int index) throws DataSourceException {
        return this.m_inputItem.get(name, index);
    }
    
    @Override
    public int getPropertyCount(final String item) throws DataSourceException {
        return this.m_inputItem.getCount(item);
    }
    
    @Override
    public ResponseRow getRoot() {
        return this.m_inputItem;
    }
    
    @Override
    public ResponseRow getMetadata() {
        return this.m_outputItem;
    }
    
    @Override
    public ResponseRow getSchema() {
        return this.m_resultItem;
    }
    
    @Override
    public String lookup(final String prompt) throws DataSourceException {
        // A null prompt yields null without consulting the writer.
        return (prompt == null) ? null : ContextLookup.resolve(this.m_context, prompt);
    }
    
    @Override
    public void commit() throws DataSourceException {
        // This check runs before the try, so a missing callback throws without clearing the result
        // item.
        if (this.m_callback == null) {
            throw new DataSourceException("rsb:push", "Callback can't be null.");
        }
        try {
            RsbItem fItem = this.m_resultItem.getItem();
            // With copyItems set, the callback receives a copy, so clearing the result item in the
            // finally block does not empty the row already handed over.
            if (this.m_context.settings.copyItems) {
                fItem = RsbItem.copy(fItem, true);
            }
            this.m_callback.addItem(this.m_context, fItem);
        }
        finally {
            // the result item is cleared after every push
            this.removeResultValue("*");
        }
    }
    
    @Override
    public void setProperty(final String title, final String description) throws DataSourceException {
        // Any values put earlier are emitted in the same row as the title and description, because
        // commit sends the whole result item.
        this.m_resultItem.set("rss:title", title);
        this.m_resultItem.set("rss:description", description);
        this.commit();
    }
    
    @Override
    public void putString(final String key, final String value) throws DataSourceException {
        this.m_resultItem.set(key, value);
    }
    
    @Override
    public void putValue(final String key, final String value, final int index) throws DataSourceException {
        this.m_resultItem.set(key, value, index);
    }
    
    @Override
    public Object getAttribute(final String name) {
        return this.m_context.getAttribute(name);
    }
    
    @Override
    public Object getObject(final String name) throws DataSourceException {
        return this.m_context.getObject(name);
    }
    
    @Override
    public void setAttribute(final String name, final Object value) throws DataSourceException {
        this.m_context.setAttribute(name, value);
    }
    
    @Override
    public ResponseRow[] queryAll(final Command operation, final ResponseRow item) throws DataSourceException {
        return this.fetchItemsInternal(new FeedCache(this.m_context, this.m_context.nameStack.peek(), operation), item, null);
    }
    
    private ResponseRow[] fetchItemsInternal(final FeedCache cache, final ResponseRow args, final ResponseRow range) throws DataSourceException {
        RsbItem fArgs = null;
        if (args != null) {
            // args and range must be FeedItemSettings instances; any other ResponseRow
            // implementation fails these casts with ClassCastException.
            fArgs = ((FeedItemSettings)args).getItem();
        }
        RsbItem fRange = null;
        if (range != null) {
            fRange = ((FeedItemSettings)range).getItem();
        }
        RsbItem fMeta = null;
        // The output item, when present, is passed to the query as its metadata item.
        if (this.m_outputItem != null) {
            fMeta = this.m_outputItem.getItem();
        }
        // Each returned element is cast to RsbItem and wrapped, giving one row per query result
        // and an empty array when there are none.
        final Vector results = this.m_context.query(cache, fArgs, fRange, fMeta);
        final ResponseRow[] items = new ResponseRow[results.size()];
        for (int i = 0; i < results.size(); ++i) {
            items[i] = new FeedItemSettings((RsbItem)results.get(i));
        }
        return items;
    }
}
