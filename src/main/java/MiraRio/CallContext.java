package MiraRio;

import java.util.Vector;

public class CallContext implements ConnectorContext
{
    private FeedHandler m_callback;
    private FeedWriter m_context;
    private FeedItemSettings m_inputItem;
    private FeedItemSettings m_outputItem;
    private FeedItemSettings m_resultItem;
    
    
    public CallContext(final FeedWriter context) {
        this.m_callback = null;
        this.m_context = null;
        this.m_inputItem = null;
        this.m_outputItem = null;
        this.m_resultItem = null;
        this.m_context = context;
        final FeedItem resultItem = context.getResultItem();
        if (resultItem != null) {
            this.m_resultItem = new FeedItemSettings(resultItem);
            this.m_resultItem.setWritable(true);
        }
        final FeedItem inputItem = context.getInputItem();
        if (inputItem != null) {
            this.m_inputItem = new FeedItemSettings(inputItem);
        }
        final FeedItem outputItem = context.getOutputItem();
        if (outputItem != null) {
            this.m_outputItem = new FeedItemSettings(outputItem);
            this.m_outputItem.setWritable(true);
        }
        this.m_callback = context.getCallback();
    }
    
    public CallContext(final FeedWriter context, final FeedItemSettings item, final FeedItemSettings resultItem, final FeedItemSettings outputItem, final FeedHandler callback) {
        this.m_callback = null;
        this.m_context = null;
        this.m_inputItem = null;
        this.m_outputItem = null;
        this.m_resultItem = null;
        this.m_context = context;
        this.m_resultItem = resultItem;
        this.m_resultItem.setWritable(true);
        this.m_inputItem = item;
        this.m_outputItem = outputItem;
        this.m_outputItem.setWritable(true);
        this.m_callback = callback;
    }
    
    @Override
    public void remove(final String operation) throws ConnectorException {
        if (operation == null) {
            throw new ConnectorException("rsb:call", "The operation must be specified.");
        }
        this.m_context.call(operation, null, null, null, null);
    }
    
    @Override
    public void execute(final ConnectorProcedure operation) throws ConnectorException {
        if (operation == null) {
            throw new ConnectorException("rsb:call", "The operation must be specified.");
        }
        this.m_context.call(operation, null, null, null, null);
    }
    
    @Override
    public void executeWith(final ConnectorProcedure operation, final Settings item) throws ConnectorException {
        this.callWithInputItem(null, operation, item);
    }
    
    public void callWithInputItem(final String name, final ConnectorProcedure operation, Settings item) throws ConnectorException {
        FeedItemSettings cItem = null;
        if (name == null && operation == null) {
            throw new ConnectorException("rsb:call", "The operation must be specified.");
        }
        if (item == null) {
            item = new FeedItemSettings(new FeedItem());
        }
        if (!(item instanceof FeedItemSettings)) {
            throw new ConnectorException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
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
    public void executeWithMode(final ConnectorProcedure operation, final Settings item, final ConnectorBinding binding) throws ConnectorException {
        this.callWithInputItemAndCallback(null, operation, item, binding);
    }
    
    public void callWithInputItemAndCallback(final String name, final ConnectorProcedure operation, Settings item, final ConnectorBinding id) throws ConnectorException {
        HandlerWrapper callback1 = null;
        FeedItemSettings cItem = null;
        if (name == null && operation == null) {
            throw new ConnectorException("rsb:call", "The operation must be specified.");
        }
        if (item == null) {
            item = new FeedItemSettings(new FeedItem());
        }
        if (!(item instanceof FeedItemSettings)) {
            throw new ConnectorException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cItem = (FeedItemSettings)item;
        callback1 = new HandlerWrapper(id);
        if (name != null) {
            this.m_context.call(name, cItem.getItem(), callback1, null, null);
        }
        else {
            this.m_context.call(operation, cItem.getItem(), callback1, null, null);
        }
    }
    
    @Override
    public void insert(final String name, final Settings inputItem, final ConnectorBinding callbackID, final Settings metaItem, final Settings resultItem) throws ConnectorException {
        this.callFull(name, null, inputItem, callbackID, metaItem, resultItem);
    }
    
    public void callFull(final String name, final ConnectorProcedure operation, Settings item, final ConnectorBinding id, Settings outputItem, Settings resultItem) throws ConnectorException {
        HandlerWrapper callback = null;
        FeedItemSettings cItem = null;
        FeedItemSettings cOutputItem = null;
        FeedItemSettings cResultItem = null;
        if (name == null) {
            throw new ConnectorException("rsb:call", "The operation must be specified.");
        }
        if (item == null) {
            item = new FeedItemSettings(new FeedItem());
        }
        if (outputItem == null) {
            outputItem = new FeedItemSettings(new FeedItem());
            ((FeedItemSettings)outputItem).setWritable(true);
        }
        if (resultItem == null) {
            resultItem = new FeedItemSettings(new FeedItem());
            ((FeedItemSettings)resultItem).setWritable(true);
        }
        if (!(item instanceof FeedItemSettings)) {
            throw new ConnectorException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cItem = (FeedItemSettings)item;
        if (!(outputItem instanceof FeedItemSettings)) {
            throw new ConnectorException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cOutputItem = (FeedItemSettings)outputItem;
        if (!(resultItem instanceof FeedItemSettings)) {
            throw new ConnectorException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
        cResultItem = (FeedItemSettings)resultItem;
        if (!cOutputItem.isWritable()) {
            throw new ConnectorException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }
        if (!cResultItem.isWritable()) {
            throw new ConnectorException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }
        callback = new HandlerWrapper(id);
        if (name != null) {
            this.m_context.call(name, cItem.getItem(), callback, cOutputItem.getItem(), cResultItem.getItem());
        }
        else {
            this.m_context.call(operation, cItem.getItem(), callback, cOutputItem.getItem(), cResultItem.getItem());
        }
    }
    
    public void removeHeader(final String item) throws ConnectorException {
        this.m_resultItem.remove(item);
    }
    
    @Override
    public Settings getConnection() {
        final FeedItem f = new FeedItem();
        final FeedItemSettings m_connectionItem = new FeedItemSettings(f);
        m_connectionItem.setWritable(true);
        return m_connectionItem;
    }
    
    public FeedWriter getContext() {
        return this.m_context;
    }
    
    @Override
    public Settings[] selectAll(final String name, final Settings item) throws ConnectorException {
        return this.fetchItemsInternal(new FeedCache(this.m_context, (String)this.m_context.nameStack.peek(), name), item, null);
    }
    
    @Override
    public Settings[] selectRange(final String name, final Settings inputItem, final Settings range) throws ConnectorException {
        return this.fetchItemsInternal(new FeedCache(this.m_context, (String)this.m_context.nameStack.peek(), name), inputItem, range);
    }
    
    @Override
    public String getString(final String item) throws ConnectorException {
        return this.m_inputItem.get(item);
    }
    
    @Override
    public String getValue(final String name, final int size) throws ConnectorException {
        return this.m_inputItem.get(name, size);
    }
    
    @Override
    public int getCount(final String item) throws ConnectorException {
        return this.m_inputItem.getCount(item);
    }
    
    @Override
    public Settings getRoot() {
        return this.m_inputItem;
    }
    
    @Override
    public Settings getMetadata() {
        return this.m_outputItem;
    }
    
    @Override
    public Settings getSchema() {
        return this.m_resultItem;
    }
    
    @Override
    public String lookup(final String prompt) throws ConnectorException {
        return (prompt == null) ? null : ContextLookup.resolve(this.m_context, prompt);
    }
    
    @Override
    public void commit() throws ConnectorException {
        if (this.m_callback == null) {
            throw new ConnectorException("rsb:push", "Callback can't be null.");
        }
        try {
            FeedItem fItem = this.m_resultItem.getItem();
            if (this.m_context.settings.copyItems) {
                fItem = FeedItem.copy(fItem, true);
            }
            this.m_callback.handle(this.m_context, fItem);
        }
        finally {
            // the result item is cleared after every push
            this.removeHeader("*");
        }
    }
    
    @Override
    public void setProperty(final String arg0, final String arg1) throws ConnectorException {
        this.m_resultItem.set("rss:title", arg0);
        this.m_resultItem.set("rss:description", arg1);
        this.commit();
    }
    
    @Override
    public void putString(final String arg0, final String arg1) throws ConnectorException {
        this.m_resultItem.set(arg0, arg1);
    }
    
    @Override
    public void putValue(final String arg0, final String arg1, final int arg2) throws ConnectorException {
        this.m_resultItem.set(arg0, arg1, arg2);
    }
    
    @Override
    public Object getAttribute(final String arg0) {
        return this.m_context.getAttribute(arg0);
    }
    
    @Override
    public Object getObject(final String arg0) throws ConnectorException {
        return this.m_context.getObject(arg0);
    }
    
    @Override
    public void setAttribute(final String arg0, final Object arg1) throws ConnectorException {
        this.m_context.setAttribute(arg0, arg1);
    }
    
    @Override
    public Settings[] queryAll(final ConnectorProcedure operation, final Settings item) throws ConnectorException {
        return this.fetchItemsInternal(new FeedCache(this.m_context, (String)this.m_context.nameStack.peek(), operation), item, null);
    }
    
    private Settings[] fetchItemsInternal(final FeedCache cache, final Settings args, final Settings range) throws ConnectorException {
        FeedItem fArgs = null;
        if (args != null) {
            fArgs = ((FeedItemSettings)args).getItem();
        }
        FeedItem fRange = null;
        if (range != null) {
            fRange = ((FeedItemSettings)range).getItem();
        }
        FeedItem fMeta = null;
        if (this.m_outputItem != null) {
            fMeta = this.m_outputItem.getItem();
        }
        final Vector results = this.m_context.query(cache, fArgs, fRange, fMeta);
        final Settings[] items = new Settings[results.size()];
        for (int i = 0; i < results.size(); ++i) {
            items[i] = new FeedItemSettings((FeedItem)results.get(i));
        }
        return items;
    }
}
