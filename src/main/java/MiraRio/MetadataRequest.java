/*
 * Reads CSDL XML text into the schema field and can write rows from it. loadFile, or an inherited
 * response path, supplies the body text, and process parses it. process builds a fresh schema:
 * each Schema element becomes a SchemaTable, type elements pass through readType and annotate,
 * container sets fill entitySets, and Annotations blocks are then matched to columns already read.
 * finish runs after process and writes rows from that schema to the session. close resets the body
 * and the schema; release resets only the body.
 */
package MiraRio;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a service's $metadata (CSDL XML, OData 2.0 to 4.0) into a MetadataSchema: each Schema's entity types (keys,
 * base type, properties, navigation properties), complex types and entity sets, with the Core.Computed and
 * Core.Description annotations of properties (inline or in Annotations blocks). With sampleSchema, finish pushes a
 * row for each entity set (TableName, EntityType).
 */
public class MetadataRequest extends ResponseListener {
    /**
     * Stays empty until a parse succeeds, so getSchema called before process returns a schema with
     * no tables.
     */
    private MetadataSchema schema = new MetadataSchema();
    private String version;
    private String format = "XML";
    private boolean sampleSchema;

    public MetadataRequest(DatabaseSession session) {
        super(session);
    }

    /** The OData version asked for; the document's own version, when it states one, wins. */
    public void setVersion(String version) {
        this.version = version;
    }

    /** XML: CSDL XML is the only metadata format read. */
    public void setFormat(String format) {
        this.format = ConfigUtil.defaultIfEmpty(format, "XML");
    }

    public void setSampleSchema(boolean sampleSchema) {
        this.sampleSchema = sampleSchema;
    }

    /** Reads the metadata from a local file instead of the service. */
    public void loadFile(String path) throws DataSourceException {
        try {
            // Only an IOException gets the path added to its message; the text then goes through
            // the inherited read, and process parses it as it would a service reply.
            read(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (java.io.IOException ex) {
            throw new DataSourceException("odata", "Can't read the metadata file " + path + ": " + ConfigUtil.getMessage(ex), ex);
        }
        process();
    }

    public MetadataSchema getSchema() {
        return schema;
    }

    /** Forgets what was read, before the metadata is read again (from another URL). */
    public void close() {
        body = null;
        schema = new MetadataSchema();
    }

    /** Drops the text of the document; the schema stays. */
    public void release() {
        body = null;
    }

    public void finish() throws DataSourceException {
        // With sampleSchema off, the loop runs over an empty list and nothing is written;
        // otherwise each entity set gives one committed row, e.g. Users -> graph.user gives
        // TableName=Users, EntityType=graph.user.
        for (SchemaTable t : sampleSchema ? schema.tables : new java.util.ArrayList<SchemaTable>()) {
            for (java.util.Map.Entry<String, String> set : t.entitySets.entrySet()) {
                session.putString("TableName", set.getKey());
                session.putString("EntityType", set.getValue());
                session.commit();
            }
        }
    }

    @Override
    public void process() throws DataSourceException {
        // A null body becomes empty text, which fails the "<" check, so a missing body gives the
        // "not CSDL XML" error rather than a parse error.
        String text = body == null ? "" : body.trim();
        if (!ConfigUtil.equalsIgnoreCase(format, "XML") || !text.startsWith("<")) {
            throw new DataSourceException("odata", "The service's metadata is not CSDL XML.");
        }
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getLocalName return unprefixed names (edmx:DataServices
            // gives DataServices); without it getLocalName returns null, and the equals calls
            // below would throw.
            factory.setNamespaceAware(true);
            // A document that declares a DOCTYPE fails parsing here and is reported as invalid
            // XML.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        } catch (Exception ex) {
            throw new DataSourceException("odata", "The service's metadata is not valid XML: " + ConfigUtil.getMessage(ex), ex);
        }
        // The schema is replaced only after parsing succeeds, so malformed XML leaves the previous
        // schema in place.
        schema = new MetadataSchema();
        // The root Version wins over setVersion's value, and any DataServiceVersion then overrides
        // both; e.g. Version="1.0" with m:DataServiceVersion="2.0" gives "2.0".
        schema.version = ConfigUtil.defaultIfEmpty(root.getAttribute("Version"), version);
        for (Element services : children(root, "DataServices")) {
            schema.version = ConfigUtil.defaultIfEmpty(attribute(services, "DataServiceVersion"), schema.version);
            for (Element s : children(services, "Schema")) {
                SchemaTable table = new SchemaTable();
                table.namespace = s.getAttribute("Namespace");
                table.alias = ConfigUtil.defaultIfEmpty(s.getAttribute("Alias"), null);
                schema.tables.add(table);
                for (Element e : children(s, null)) {
                    if (e.getLocalName().equals("EntityType") || e.getLocalName().equals("ComplexType")) {
                        // Entity and complex types are kept in separate maps keyed by Name; a
                        // repeated name replaces the earlier entry.
                        TableEntry type = readType(e);
                        (type.isComplex ? table.complexTypes : table.entries).put(type.name, type);
                    }
                    // Only an EntityContainer yields sets, and other elements loop over an empty
                    // list; a repeated set name keeps the last EntityType.
                    for (Element set : e.getLocalName().equals("EntityContainer") ? children(e, "EntitySet") : new java.util.ArrayList<Element>()) {
                        table.entitySets.put(set.getAttribute("Name"), set.getAttribute("EntityType"));
                    }
                }
                // Runs after all of this Schema's types are read; a Target such as "graph.user/id"
                // splits at the first slash, and findType searches only schemas read so far.
                // Targets with no slash, or naming no known type, annotate nothing.
                for (Element a : children(s, "Annotations")) {
                    String target = a.getAttribute("Target");
                    int slash = target.indexOf('/');
                    TableEntry type = slash < 0 ? null : schema.findType(target.substring(0, slash));
                    for (ColumnEntry c : type == null ? new java.util.ArrayList<ColumnEntry>() : type.columns) {
                        if (c.name.equals(target.substring(slash + 1))) {
                            annotate(c, a);
                        }
                    }
                }
            }
        }
    }

    /**
     * Key names and columns keep document order; Property and NavigationProperty both become
     * columns, each with its inline annotations applied.
     */
    private static TableEntry readType(Element e) {
        TableEntry type = new TableEntry();
        type.name = e.getAttribute("Name");
        type.baseType = ConfigUtil.defaultIfEmpty(e.getAttribute("BaseType"), null);
        type.isComplex = e.getLocalName().equals("ComplexType");
        for (Element key : children(e, "Key")) {
            for (Element ref : children(key, "PropertyRef")) {
                type.keys.add(ref.getAttribute("Name"));
            }
        }
        for (Element p : children(e, null)) {
            if (p.getLocalName().equals("Property") || p.getLocalName().equals("NavigationProperty")) {
                ColumnEntry c = new ColumnEntry();
                c.name = p.getAttribute("Name");
                c.type = ConfigUtil.defaultIfEmpty(p.getAttribute("Type"), null); // a V2 navigation property has a Relationship instead
                c.isNavigation = p.getLocalName().equals("NavigationProperty");
                annotate(c, p);
                type.columns.add(c);
            }
        }
        return type;
    }

    private static void annotate(ColumnEntry c, Element parent) {
        for (Element a : children(parent, "Annotation")) {
            String term = a.getAttribute("Term");
            // Suffix matching accepts both the full Core.V1 term and the Core alias; any Bool
            // other than "false", including a missing one (""), marks the column computed. An
            // Annotations block runs later and overrides inline values.
            if (term.endsWith("Core.V1.Computed") || term.endsWith("Core.Computed")) {
                c.isComputed = !"false".equalsIgnoreCase(a.getAttribute("Bool"));
            } else if (term.endsWith("Core.V1.Description") || term.endsWith("Core.Description")) {
                // The String attribute is used first, falling back to the element's trimmed text
                // content.
                c.description = ConfigUtil.defaultIfEmpty(a.getAttribute("String"), a.getTextContent().trim());
            }
        }
    }

    /** The child elements of the local name (all with null). */
    private static java.util.List<Element> children(Element parent, String localName) {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct child elements are taken, in document order; text and comment nodes are
            // skipped.
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** An attribute of any namespace by its local name (m:DataServiceVersion). */
    private static String attribute(Element e, String localName) {
        // The first attribute with the local name wins, whatever its prefix; null lets
        // defaultIfEmpty keep the earlier version.
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            if (localName.equals(e.getAttributes().item(i).getLocalName())) {
                return e.getAttributes().item(i).getNodeValue();
            }
        }
        return null;
    }
}
