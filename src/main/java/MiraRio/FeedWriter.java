package MiraRio;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The script interpreter: runs an embedded script of AzureAdMetadata (rsb:script with its method branches, rsb:info,
 * rsb:set, rsb:call, rsb:push and the condition keywords) and runs the ops it calls, each as a Command with a
 * CallContext over the writer's current input, output (metadata) and result items and push handler.
 */
public class FeedWriter {
    /** The ops the scripts call, by name: the class (in package MiraRio) that runs each, loaded when called. */
    private static final Hashtable<String, String> OPS = new Hashtable<String, String>();

    static {
        OPS.put("azureactivedirectoryadoExecuteOperation", "OperationRouter");
        OPS.put("coreInstallLicense", "LicenseInstallOperation");
        OPS.put("azureactivedirectoryadoGetOAuthAccessToken", "AzureAdProvider");
        OPS.put("azureactivedirectoryadoGetOAuthAuthorizationURL", "AzureAdProvider");
        OPS.put("azureactivedirectoryadoGetAdminOAuthAuthorizationURL", "AzureAdProvider AdminAuthURL"); // with its constructor argument
        OPS.put("azureactivedirectoryadoExecuteSearch", "AzureAdQueryBuilder");
        OPS.put("azureactivedirectoryadoExecuteInsert", "RestInsertQuery");
        OPS.put("azureactivedirectoryadoExecuteUpdate", "AzureAdQueryConnector");
        OPS.put("azureactivedirectoryadoExecuteDelete", "AzureAdQueryConnector");
        OPS.put("azureactivedirectoryadoGetDeleted", "DeletedItemsOperation");
        OPS.put("azureactivedirectoryadoFetchAdditionalUserFields", "UserQuery");
        OPS.put("azureactivedirectoryadoListTables", "AzureAdTableProvider");
        OPS.put("azureactivedirectoryadoListViews", "DirectoryTableCatalog");
        OPS.put("azureactivedirectoryadoListColumns", "AzureAdSchemaLoader");
        OPS.put("azureactivedirectoryadoTestConnection", "TestConnectionOperation");
        OPS.put("coreListIndexes", "ListIndexesOperation");
        OPS.put("coreClearMetadataCache", "ClearMetadataCacheOperation");
    }

    /** Options of the run: copyItems makes each row an op pushes a copy, as the op clears its row after a push. */
    public static class Options {
        public boolean copyItems = true;
    }

    public final Stack<String> nameStack = new Stack<String>();
    public final Options settings = new Options();
    private final Hashtable<String, Object> objects;
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    private final Stack<RsbItem> inputs = new Stack<RsbItem>();
    private final Stack<RsbItem> outputs = new Stack<RsbItem>();
    private final Stack<RsbItem> resultItems = new Stack<RsbItem>();
    private final Stack<FeedHandler> handlers = new Stack<FeedHandler>();
    private final Stack<RsbItem> queries = new Stack<RsbItem>();
    private Hashtable<String, RsbItem> items = new Hashtable<String, RsbItem>();
    private RsbItem current;
    private FeedHandler pushTarget;
    private String method;
    private int position;

    /** objects: what getObject serves to ops ("connection" -> the Connection2, "logger" -> a Logger2, ...). */
    public FeedWriter(Hashtable<String, Object> objects) {
        this.objects = objects;
    }

    /**
     * Runs the script scriptName (e.g. "ADDGROUPOWNER.RSB") with input as its input item (_input); method selects the
     * rsb:script method= branch (null: none). Returns the items the script pushed, in order.
     */
    public Vector run(String scriptName, String method, RsbItem input) throws DataSourceException {
        String text = AzureAdMetadata.getDefault().getSchema(scriptName);
        if (text == null) {
            throw new DataSourceException("rsb:script", "The script " + scriptName + " does not exist.");
        }
        ScriptElement root = ScriptElement.parse(text);
        root.location = scriptName;
        compile(root);
        final Vector pushed = new Vector();
        RsbItem in = input == null ? createItem() : input;
        this.method = method;
        current = in;
        pushTarget = (w, item) -> pushed.add(item);
        items = new Hashtable<String, RsbItem>();
        items.put("_input", in);
        nameStack.push(scriptName);
        inputs.push(in);
        outputs.push(createItem());
        resultItems.push(createItem());
        handlers.push(pushTarget);
        try {
            ((ScriptAction) root.node).execute(this);
        } finally {
            inputs.pop();
            outputs.pop();
            resultItems.pop();
            handlers.pop();
            nameStack.pop();
        }
        return pushed;
    }

    /** Compiles the element and its children into the keywords that run them. */
    static void compile(ScriptElement el) throws ScriptException {
        String tag = el.getName();
        if (InfoScriptBuilder.INFO_KEYWORDS.matches(tag)) {
            el.node = new InfoScriptBuilder(el); // its children are its inputs, outputs and columns
            return;
        }
        if (ScriptBlock.TAG.matches(tag)) {
            el.node = new ScriptBlock(el);
        } else if (SetNode.TAG.matches(tag)) {
            el.node = new SetNode(el);
        } else if (CallNode.TAG.matches(tag)) {
            el.node = new CallNode(el);
        } else if (PushNode.TAG.matches(tag)) {
            el.node = new PushNode(el);
        } else if (CheckConstraint.CHECK_TAG.matches(tag)) {
            el.node = new CheckConstraint(el);
        } else if (EqualsItem.NAMES.matches(tag)) {
            el.node = new EqualsItem(el);
        } else if (ExistenceCondition.EXISTS_NAMES.matches(tag)) {
            el.node = new ExistenceCondition(el);
        } else if (FinallyNode.FINALLY_TAG.matches(tag)) {
            el.node = new FinallyNode(el);
        } else if (KeywordRegistry.getFunctions().containsKey(tag)) {
            el.node = new KeywordNode(el);
        } else {
            throw new ScriptException(tag, "Unknown keyword " + tag + ".", el);
        }
        for (Object child : el.getChildren()) {
            compile((ScriptElement) child);
        }
    }

    /** Runs the children of el: its finally children when finals, else the others. */
    public void runChildren(ScriptElement el, boolean finals) throws DataSourceException {
        for (Object o : el.getChildren()) {
            ScriptElement child = (ScriptElement) o;
            if (child.node != null && (child.node instanceof FinallyNode) == finals) {
                if (child.node instanceof InfoScriptBuilder) {
                    applyDefaults(child);
                }
                ((ScriptAction) child.node).execute(this);
            }
        }
    }

    /** An input of the info with a default that the caller didn't give gets the default in the input item. */
    private void applyDefaults(ScriptElement info) throws DataSourceException {
        RsbItem input = items.get("_input");
        for (Object o : info.getChildren()) {
            ScriptElement el = (ScriptElement) o;
            String name = el.getAttribute("name");
            String value = el.getAttribute("default");
            if (el.getName().equals("input") && name != null && value != null && input.getValues(name) == null) {
                input.setValue(name, value, false);
            }
        }
    }

    /** Runs the children of el with item as the current item, named out (when out is given). */
    public void runWithItem(ScriptElement el, String out, RsbItem item) throws DataSourceException {
        RsbItem oldCurrent = current;
        RsbItem oldNamed = out == null ? null : items.put(out, item);
        current = item;
        try {
            runChildren(el, false);
        } finally {
            current = oldCurrent;
            if (out != null && oldNamed == null) {
                items.remove(out);
            } else if (out != null) {
                items.put(out, oldNamed);
            }
        }
    }

    public void call(String op, RsbItem in, FeedHandler callback, RsbItem out, RsbItem result) throws DataSourceException {
        String className = OPS.get(op);
        if (className == null) {
            throw new DataSourceException("rsb:call", "The operation " + op + " is not known.");
        }
        Object command;
        String[] named = className.split(" ");
        try {
            Class<?> type = Class.forName("MiraRio." + named[0]);
            command = named.length > 1 ? type.getDeclaredConstructor(String.class).newInstance(named[1]) : type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError ex) {
            throw new DataSourceException("rsb:call", "The operation " + op + " is not available (its class " + className + " can't be loaded).");
        }
        if (!(command instanceof Command)) {
            throw new DataSourceException("rsb:call", "The operation " + op + " is not available (" + className + " is not a Command).");
        }
        setAttribute("op", op); // an op class that serves several ops reads which one runs
        call((Command) command, in, callback, out, result);
    }

    /** Runs the op with these items and push handler; a null one is the caller's. */
    public void call(Command op, RsbItem in, FeedHandler callback, RsbItem out, RsbItem result) throws DataSourceException {
        inputs.push(in == null ? getInput() : in);
        outputs.push(out == null ? getOutputItem() : out);
        resultItems.push(result == null ? getResultItem() : result);
        handlers.push(callback == null ? getCallback() : callback);
        try {
            op.execute(new CallContext(this));
        } catch (ApiException ex) {
            // a refused write to a row (ResponseRow throws no checked error) is the item's own error again
            if (ex.getCause() instanceof DataSourceException) {
                throw (DataSourceException) ex.getCause();
            }
            throw ex;
        } finally {
            inputs.pop();
            outputs.pop();
            resultItems.pop();
            handlers.pop();
        }
    }

    /**
     * Reads the cache's feed with args (and range) as the query; meta gets the feed's header.
     * Returns the feed's items, the header left out.
     */
    public Vector query(FeedCache cache, RsbItem args, RsbItem range, RsbItem meta) throws DataSourceException {
        RsbItem query = args == null ? createItem() : RsbItem.copy(args, true);
        query.mergeItem(range);
        pushQuery(query);
        cache.appendQuery = true;
        try {
            cache.processItem(this, meta == null ? createItem() : meta);
        } finally {
            popQuery();
        }
        Vector result = new Vector(cache.getItems());
        result.remove(0);
        return result;
    }

    private static <T> T top(Stack<T> stack) {
        return stack.isEmpty() ? null : stack.peek();
    }

    public RsbItem getInput() {
        return top(inputs);
    }

    public RsbItem getInputItem() {
        return getInput();
    }

    public RsbItem getOutputItem() {
        return top(outputs);
    }

    public RsbItem getResultItem() {
        return top(resultItems);
    }

    public FeedHandler getCallback() {
        return top(handlers);
    }

    public RsbItem getQuery() {
        return top(queries);
    }

    public void setInput(RsbItem item) {
        inputs.push(item);
    }

    public void resetInput() {
        inputs.pop();
    }

    public void setOutput(RsbItem item) {
        outputs.push(item);
    }

    public void resetOutput() {
        outputs.pop();
    }

    public void setHandler(FeedHandler handler) {
        handlers.push(handler);
    }

    public void resetHandler() {
        handlers.pop();
    }

    public void pushQuery(RsbItem item) {
        queries.push(item);
    }

    public RsbItem popQuery() {
        return queries.pop();
    }

    /** The item the script's keywords work on: the input item, or inside rsb:call the item the op pushed. */
    public RsbItem getCurrentItem() {
        return current;
    }

    /** The item of this name in the script (_input, or an rsb:call out= name); null when there is none. */
    public RsbItem getItem(String name) {
        return name == null ? null : items.get(name);
    }

    public RsbItem createItem() {
        return new RsbItem();
    }

    public String getMethod() {
        return method;
    }

    /** Where rsb:push sends items: the script's result. */
    public FeedHandler getPushTarget() {
        return pushTarget;
    }

    /** The object of the name; an attribute an op set under the name (such as its own "query") comes first. */
    public Object getObject(String name) {
        return attributes.containsKey(name) ? attributes.get(name) : objects.get(name);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The line of the keyword being run. */
    public int getPosition() {
        return position;
    }

    /** enter, exit and onError tell the TaskVisitors among the writer's objects of each keyword run. */
    public void enter(ScriptAction node) throws DataSourceException {
        for (Object o : objects.values()) {
            if (o instanceof TaskVisitor) {
                ((TaskVisitor) o).visit(this, node);
            }
        }
    }

    public void exit(ScriptAction node) throws DataSourceException {
        for (Object o : objects.values()) {
            if (o instanceof TaskVisitor) {
                ((TaskVisitor) o).visitEnd(this, node);
            }
        }
    }

    public void onError(ScriptAction node, DataSourceException error) throws DataSourceException {
        for (Object o : objects.values()) {
            if (o instanceof TaskVisitor) {
                ((TaskVisitor) o).visitError(this, node, error);
            }
        }
    }
}
