/*
 * Compiles an rsb:set element into an action that evaluates its value expression and stores the
 * result as an attribute when run. A missing attr fails at compile time. At run time the attr name
 * is split at its first dot: the prefix names an item on the writer, and the rest is the attribute
 * set on it.
 */
package MiraRio;

/**
 * rsb:set attr="name" value="v": sets the attribute on the current item ("item.name" on a named item, e.g. _input.X).
 */
public class SetNode implements ScriptAction {
    static final TagAliases TAG = new TagAliases("set", "rsb:set", "api:set", "arc:set");
    private final ScriptElement element;
    private final String attr;
    private final ScriptExpression value;

    public SetNode(ScriptElement element) throws ScriptException {
        String tag = TAG.resolve(element);
        this.element = element;
        this.attr = element.getAttribute("attr");
        if (attr == null) {
            throw new ScriptException(tag, "Attribute 'attr' must be specified for " + tag + ".", element);
        }
        String v = element.getAttribute("value");
        // A missing value compiles as an empty expression, so the attribute is set to empty text
        // instead of failing.
        this.value = new ScriptExpression(v == null ? "" : v, element);
    }

    @Override
    public void execute(FeedWriter writer) throws DataSourceException {
        writer.setPosition(element.position);
        int dot = attr.indexOf('.');
        RsbItem item = dot == -1 ? null : writer.getItem(attr.substring(0, dot));
        // With no dot, or a prefix naming no item, the whole name, dot included, is set on the
        // current item.
        if (item == null) {
            writer.getCurrentItem().setValue(attr, value.evaluate(writer), false);
        } else {
            item.setValue(attr.substring(dot + 1), value.evaluate(writer), false);
        }
    }
}
