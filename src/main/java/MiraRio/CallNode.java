package MiraRio;

/**
 * rsb:call op="name" [input="item"] [out="name"]: runs the op with the input item (else the current item); for each
 * item the op pushes, the children run with that item as the current item, named by out=. Its finally children run
 * once the op is done; a BreakException from the children ends the call.
 */
public class CallNode implements ScriptAction {
    static final TagAliases TAG = new TagAliases("call", "rsb:call", "api:call", "arc:call");
    private final ScriptElement element;
    private final String op;

    public CallNode(ScriptElement element) throws ScriptException {
        String tag = TAG.resolve(element);
        this.element = element;
        this.op = element.getAttribute("op");
        if (op == null) {
            throw new ScriptException(tag, "The operation must be specified.", element);
        }
    }

    @Override
    public void execute(final FeedWriter writer) throws DataSourceException {
        writer.setPosition(element.position);
        String in = element.getAttribute("input");
        RsbItem input = in == null ? writer.getCurrentItem() : writer.getItem(in);
        if (input == null) {
            throw new ScriptException(TAG.resolve(element), "The item " + in + " is not defined.", element);
        }
        final String out = element.getAttribute("out");
        writer.enter(this);
        try {
            writer.call(op, input, (w, item) -> writer.runWithItem(element, out, item), null, writer.createItem());
        } catch (BreakException ex) {
            // the call ends here
        } catch (DataSourceException ex) {
            writer.onError(this, ex);
            throw ex;
        } finally {
            try {
                writer.runChildren(element, true);
            } finally {
                writer.exit(this);
            }
        }
    }
}
