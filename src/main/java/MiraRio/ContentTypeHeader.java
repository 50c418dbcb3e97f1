package MiraRio;

import java.util.Vector;

/**
 * A name/value item of a MIME header: a header field ("Content-Type" / "text/plain; charset=utf-8"), or one
 * part of a header value ("charset" / "utf-8"; a part without '=' has the name "").
 */
public class ContentTypeHeader {
    private final String name;
    private final String value;

    ContentTypeHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Splits a header value at the semicolons outside quotes; the quotes around a value are dropped. */
    static Vector<ContentTypeHeader> parse(String text) {
        Vector<ContentTypeHeader> items = new Vector<ContentTypeHeader>();
        boolean quoted = false;
        int start = 0;
        // i runs to text.length() inclusive, so the last item closes without a trailing ';'.
        for (int i = 0; i <= text.length(); i++) {
            // A ';' inside quotes stays in the value: a="x;y"; b=1 gives a = x;y and b = 1.
            if (i < text.length() && text.charAt(i) == '"') {
                quoted = !quoted;
            } else if (i == text.length() || (text.charAt(i) == ';' && !quoted)) {
                String item = text.substring(start, i).trim();
                int eq = item.indexOf('=');
                // A leading '=' has no name, so "=x" is kept whole under the name "".
                if (eq > 0) {
                    String itemValue = item.substring(eq + 1).trim();
                    // length above 1, so a lone '"' is kept as it is.
                    boolean inQuotes = itemValue.length() > 1 && itemValue.startsWith("\"") && itemValue.endsWith("\"");
                    items.add(new ContentTypeHeader(item.substring(0, eq).trim(), inQuotes ? itemValue.substring(1, itemValue.length() - 1) : itemValue));
                } else if (item.length() > 0) {
                    items.add(new ContentTypeHeader("", item));
                }
                start = i + 1;
            }
        }
        return items;
    }

    static Vector<ContentTypeHeader> parseParams(String text) {
        return parse(text);
    }

    /** The value of the first item of that name (any case), "" when there is none. */
    static String getParam(Vector<ContentTypeHeader> items, String name) {
        for (ContentTypeHeader item : items) {
            if (item.isNamed(name)) {
                // The first match wins; later items of that name are ignored.
                return item.value;
            }
        }
        return "";
    }

    public boolean isNamed(String n) {
        return name.equalsIgnoreCase(n);
    }

    public String getValue() {
        return value;
    }
}
