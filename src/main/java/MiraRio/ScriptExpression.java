package MiraRio;

import java.util.Vector;

/**
 * An attribute value of a keyword: literal text with [name] parts, each replaced by the value of that attribute
 * (of the current item, or "item.name" of a named item) when the expression is evaluated. A formatter
 * ([name | formatter]) is refused: the driver's scripts use none.
 */
public class ScriptExpression {
    // literal text at even indexes, attribute names at odd indexes
    private final Vector<String> parts = new Vector<String>();

    public ScriptExpression(String text, ScriptElement element) throws ScriptException {
        int at = 0;
        for (int open; (open = text.indexOf('[', at)) != -1; at = text.indexOf(']', open) + 1) {
            int close = text.indexOf(']', open);
            if (close == -1) {
                throw new ScriptException(element.getName(), "The expression '" + text + "' has a '[' without its ']'.", element);
            }
            String name = text.substring(open + 1, close);
            if (name.indexOf('|') != -1) {
                throw new ScriptException(element.getName(), "The formatter in '[" + name + "]' is not supported.", element);
            }
            parts.add(text.substring(at, open));
            parts.add(name.trim());
        }
        parts.add(text.substring(at));
    }

    public String evaluate(FeedWriter writer) throws DataSourceException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            String s = i % 2 == 0 ? parts.get(i) : ContextLookup.resolve(writer, parts.get(i));
            sb.append(s == null ? "" : s);
        }
        return sb.toString();
    }
}
