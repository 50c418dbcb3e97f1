/*
 * Turns the text of a feed, read through the inherited body and url, into a metadata schema
 * holding one table. process() parses the text as XML when it starts with "<", else as JSON when
 * it is not empty, and takes the columns from the first entry. getSchema() then returns what the
 * last process() call built. close() drops only the text.
 */
package MiraRio;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Describes a feed (the FeedURL property) as a schema of one entity set: its name is the feed's title (else the
 * last segment of its URL), its columns the properties of the feed's first entry, typed by their m:type (ATOM) or
 * by their JSON values (a JSON feed: value, d.results or d).
 */
public class FeedRequest extends ResponseListener {
    /**
     * Stays an empty schema until process() runs.
     */
    private MetadataSchema schema = new MetadataSchema();

    public FeedRequest(DatabaseSession session) {
        super(session);
    }

    /** Nothing more is read from the feed: its text is dropped (the schema stays). */
    public void close() {
        body = null;
    }

    /** Builds the schema from the feed read. */
    @Override
    public void process() throws DataSourceException {
        // A null or blank body builds a table with the URL-derived name and no columns.
        String text = body == null ? "" : body.trim();
        // Example: "/svc/People/?$top=1" loses "?$top=1", then its trailing slash, and the last
        // segment gives "People"; a null url gives "feed".
        String name = url == null ? "feed" : url.replaceAll("[?#].*$", "").replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        TableEntry type = new TableEntry();
        if (text.startsWith("<")) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // Rejects documents that declare a DOCTYPE; that error, like any parse failure, is
                // rethrown below as an "odata" DataSourceException.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element feed = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
                Element title = first(feed, "title");
                name = title == null || title.getTextContent().trim().isEmpty() ? name : title.getTextContent().trim();
                // first() returns null for a null parent, so a missing entry, content or
                // properties leaves properties null and adds no columns.
                Element properties = first(first(first(feed, "entry"), "content"), "properties");
                for (Node p = properties == null ? null : properties.getFirstChild(); p != null; p = p.getNextSibling()) {
                    if (p instanceof Element) {
                        String t = null;
                        for (int i = 0; i < p.getAttributes().getLength(); i++) {
                            Node a = p.getAttributes().item(i);
                            // The last type attribute whose namespace URI contains "metadata"
                            // wins; String.valueOf turns a null namespace into "null", which never
                            // matches.
                            t = "type".equals(a.getLocalName()) && String.valueOf(a.getNamespaceURI()).contains("metadata") ? a.getNodeValue() : t;
                        }
                        type.columns.add(column(p.getLocalName(), ConfigUtil.defaultIfEmpty(t, "Edm.String")));
                    }
                }
            } catch (Exception ex) {
                throw new DataSourceException("odata", "The feed " + url + " is not valid XML: " + ConfigUtil.getMessage(ex), ex);
            }
        } else if (!text.isEmpty()) {
            Object document = JsonResultParser.read(text);
            Object d = document instanceof Map ? ((Map<?, ?>) document).get("d") : null;
            // Rows come from d.results, else d itself, else the top-level value, else the whole
            // document.
            Object rows = d instanceof Map && ((Map<?, ?>) d).containsKey("results") ? ((Map<?, ?>) d).get("results")
                    : d != null ? d : document instanceof Map ? ((Map<?, ?>) document).get("value") : document;
            // A non-empty list gives its first row, and anything else is used as the row itself; a
            // non-map row yields no columns.
            Object entry = rows instanceof List && !((List<?>) rows).isEmpty() ? ((List<?>) rows).get(0) : rows;
            for (Map.Entry<?, ?> m : entry instanceof Map ? ((Map<?, ?>) entry).entrySet() : new java.util.HashSet<Map.Entry<?, ?>>()) {
                Object v = m.getValue();
                String key = (String) m.getKey();
                // Annotation keys (@, __, odata.) are not columns.
                if (!key.startsWith("@") && !key.startsWith("__") && !key.startsWith("odata.")) {
                    // Integer and Long are checked before Number, so 5 maps to Edm.Int64 and 2.5
                    // to Edm.Decimal.
                    type.columns.add(column(key, v instanceof Boolean ? "Edm.Boolean" : v instanceof Integer || v instanceof Long ? "Edm.Int64"
                            : v instanceof Number ? "Edm.Decimal" : v instanceof List ? "Collection(Edm.String)" : "Edm.String"));
                }
            }
        }
        type.name = name;
        SchemaTable table = new SchemaTable();
        table.namespace = "feed";
        table.entries.put(name, type);
        table.entitySets.put(name, "feed." + name);
        // Each call replaces the previous schema rather than adding to it.
        schema = new MetadataSchema();
        schema.tables.add(table);
    }

    public MetadataSchema getSchema() {
        return schema;
    }

    private static ColumnEntry column(String name, String type) {
        ColumnEntry c = new ColumnEntry();
        c.name = name;
        c.type = type;
        return c;
    }

    /**
     * Returns the first direct child with that local name, whatever its namespace.
     */
    private static Element first(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
