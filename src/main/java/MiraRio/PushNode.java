package MiraRio;

/**
 * rsb:push: pushes the item named by item= (else the current item) to the script's result;
 * with op=, runs that op on the current item and pushes what it pushes.
 */
public class PushNode implements ScriptAction {
    static final TagAliases TAG = new TagAliases("push", "rsb:push", "api:push", "arc:push");
    private final ScriptElement element;

    public PushNode(ScriptElement element) throws ScriptException {
        TAG.resolve(element);
        this.element = element;
    }

    @Override
    public void execute(FeedWriter writer) throws DataSourceException {
        writer.setPosition(element.position);
        String op = element.getAttribute("op");
        String name = element.getAttribute("item");
        if (op != null) {
            writer.call(op, writer.getCurrentItem(), writer.getPushTarget(), null, writer.createItem());
            return;
        }
        RsbItem item = name == null ? writer.getCurrentItem() : writer.getItem(name);
        if (item == null) {
            throw new ScriptException(TAG.resolve(element), "The item " + name + " is not defined.", element);
        }
        writer.getPushTarget().addItem(writer, item);
    }
}
