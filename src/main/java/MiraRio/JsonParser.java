package MiraRio;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads JSON into an XmlNode tree under a root named "json" (the members of an array become children of the same
 * name) and selects nodes by path, such as "/json/entries[0]/name".
 */
public class JsonParser {
    private static final JsonFactory FACTORY = new JsonFactory();
    private String input = "";
    private XmlNode root;
    private XmlNode current;

    public void setInput(String text) {
        input = text;
        root = null;
    }

    public void parse() {
        root = new XmlNode(null, "json", 0);
        try (com.fasterxml.jackson.core.JsonParser p = FACTORY.createParser(input)) {
            p.nextToken();
            read(p, root);
        } catch (IOException ex) {
            throw new ApiException(ex);
        }
        current = root;
    }

    private static void read(com.fasterxml.jackson.core.JsonParser p, XmlNode node) throws IOException {
        if (p.currentToken() == JsonToken.START_OBJECT) {
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String name = p.currentName();
                if (p.nextToken() == JsonToken.START_ARRAY) {
                    addElements(p, node, name);
                } else {
                    add(p, node, name);
                }
            }
        } else if (p.currentToken() == JsonToken.START_ARRAY) {
            addElements(p, node, node.getName());
        } else if (p.currentToken() != JsonToken.VALUE_NULL) {
            node.setText(p.getText());
        }
    }

    /** Each element of the array at the parser becomes a child called name. */
    private static void addElements(com.fasterxml.jackson.core.JsonParser p, XmlNode parent, String name) throws IOException {
        while (p.nextToken() != JsonToken.END_ARRAY) {
            add(p, parent, name);
        }
    }

    private static void add(com.fasterxml.jackson.core.JsonParser p, XmlNode parent, String name) throws IOException {
        XmlNode child = new XmlNode(parent, name, parent.getChildCount());
        parent.appendChild(child);
        read(p, child);
    }

    /** Selects the node at path ("/" is the root); fails when there is none. */
    public void setXPath(String path) {
        if (root == null) {
            parse();
        }
        XmlNode node = root;
        if (node != null && !path.equals("/")) {
            node = root.selectPath(new StringTokenizer(path, "/"), true, true);
        }
        if (node == null) {
            throw new ApiException(0, "No node at " + path + ".");
        }
        current = node;
        xpath = path.equals("/") ? "/json" : path;
    }

    public String getNodeValue() {
        return current.getText();
    }

    private String xpath = "/json";

    public void reset() {
        setInput("");
    }

    /** Jackson always checks that the input is well-formed JSON; nothing to set. */
    public void setValidate(boolean validate) {
    }

    /** Parser settings (such as StringProcessingOptions); strings are always unescaped, so nothing to set. */
    public void config(String setting) {
    }

    /** The path of the selected node ("/json" for the root). */
    public String getXPath() {
        return xpath;
    }

    public int getChildCount() {
        return current.getChildCount();
    }

    /** The path of the i-th child relative to the selected node: its name and its index among those of that name. */
    public String getChildPath(int i) {
        Vector children = current.getChildren();
        String name = ((XmlNode) children.get(i)).getName();
        int index = 0;
        for (int j = 0; j < i; j++) {
            index += ((XmlNode) children.get(j)).getName().equalsIgnoreCase(name) ? 1 : 0;
        }
        return name + "[" + index + "]";
    }

    /** "OBJECT" for a node with members, "NULL" for one without a value (a JSON null), else "STRING". */
    public String getNodeType() {
        return current.getChildCount() > 0 ? "OBJECT" : current.getText().isEmpty() ? "NULL" : "STRING";
    }

    public String getNodeName() {
        return current.getName();
    }
}
