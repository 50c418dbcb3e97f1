/*
 * Parses script text with the JDK SAX parser into a tree of elements. A stack of open elements
 * gives each new element its parent and its place among that parent's children. Every piece of
 * markup is appended to the content of all elements open at that moment, so each element ends up
 * with a re-serialized copy of its inner markup. Names keep their prefixes as written, and
 * namespace declarations appear only in the markup. The root is returned, and every element's
 * owner points to it.
 */
package MiraRio;

import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parsed element of a script: its name as written (e.g. "rsb:call"), attributes, children, line and inner markup.
 * Prefixes are kept as written and not resolved: rsb:, api: and arc: are told apart by TagAliases.
 */
public class ScriptElement {
    public Vector<ScriptAttribute> attributes = new Vector<ScriptAttribute>();
    public int position;
    /** the compiled keyword (a ScriptAction) the interpreter runs for this element; null for plain elements */
    public Object node;
    /** the markup inside the element */
    public StringBuilder content = new StringBuilder();
    /** the root element of the script; the root holds the script's location */
    public ScriptElement owner;
    public String location;
    private final String name;
    private ScriptElement parent;
    private final Vector<ScriptElement> children = new Vector<ScriptElement>();

    private ScriptElement(String name, ScriptElement parent) {
        this.name = name;
        this.parent = parent;
        // The root is its own owner, and every other element inherits its parent's owner, so the
        // whole tree shares one root.
        this.owner = parent == null ? this : parent.owner;
    }

    public static ScriptElement parse(String xml) throws DataSourceException {
        final Stack<ScriptElement> open = new Stack<ScriptElement>();
        final ScriptElement[] root = new ScriptElement[1];
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                private Locator locator;

                @Override
                public void setDocumentLocator(Locator locator) {
                    this.locator = locator;
                }

                @Override
                public void startElement(String uri, String local, String qName, Attributes atts) {
                    // The qualified name is stored as written, prefix included, because the
                    // default SAXParserFactory is not namespace-aware.
                    ScriptElement el = new ScriptElement(qName, open.isEmpty() ? null : open.peek());
                    // The element's position is the line the parser reports for its start tag, or
                    // 0 when no locator was supplied.
                    el.position = locator == null ? 0 : locator.getLineNumber();
                    StringBuilder markup = new StringBuilder("<").append(qName);
                    for (int i = 0; i < atts.getLength(); i++) {
                        String q = atts.getQName(i);
                        // Attribute values are re-escaped so the copied markup stays parseable.
                        markup.append(' ').append(q).append("=\"").append(escape(atts.getValue(i))).append('"');
                        // xmlns declarations stay in the markup but not in the attribute list, so
                        // getAttribute never returns them.
                        if (!q.equals("xmlns") && !q.startsWith("xmlns:")) {
                            el.attributes.add(new ScriptAttribute(q, atts.getValue(i)));
                        }
                    }
                    // The start tag is appended before the push, so it goes to the ancestors'
                    // content and not to the element's own.
                    append(markup.append('>'));
                    if (open.isEmpty()) {
                        root[0] = el;
                    } else {
                        open.peek().children.add(el);
                    }
                    open.push(el);
                }

                @Override
                public void endElement(String uri, String local, String qName) {
                    // Popping before appending keeps the end tag out of the element's own content
                    // too, so content holds only what lies between its tags.
                    open.pop();
                    append(new StringBuilder("</").append(qName).append('>'));
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // Text can arrive in several calls; each piece is escaped and appended on its
                    // own.
                    append(new StringBuilder(escape(new String(ch, start, length))));
                }

                private void append(StringBuilder markup) {
                    // With a, b and c open, text inside c is appended to the content of a, b and
                    // c.
                    for (int i = 0; i < open.size(); i++) {
                        open.get(i).content.append(markup);
                    }
                }
            });
        } catch (Exception ex) {
            // Malformed XML or any other parser failure becomes a ScriptException that carries the
            // cause's message.
            throw new ScriptException("rsb:script", "The script could not be parsed: " + ConfigUtil.getMessage(ex), (ScriptElement) null);
        }
        return root[0];
    }

    private static String escape(String s) {
        // "&" is replaced first, so the entities added afterwards are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return name;
    }

    public ScriptElement getParent() {
        return parent;
    }

    public Vector getChildren() {
        return children;
    }

    public Vector<ScriptAttribute> getAttributeList() {
        return attributes;
    }

    /** The value of the attribute of this qualified name (e.g. "name", "other:isinternal"); null when absent. */
    public String getAttribute(String qualifiedName) {
        // The scan is linear and case-sensitive and compares whole qualified names, so "name" does
        // not match "rsb:name". The first match wins.
        for (ScriptAttribute a : attributes) {
            if (a.getQualifiedName().equals(qualifiedName)) {
                return a.getValue();
            }
        }
        return null;
    }
}
