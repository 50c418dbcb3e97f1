package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Finds the embedded scripts of AzureAdMetadata by file name, reads the columns and inputs a script declares, and runs
 * a generated script (ProcedureScript) with the script interpreter: its rsb:set elements are the input of the
 * procedure script it calls.
 */
public class RsdReader {
    private final Connection2 connection;
    /**
     * When null, the connection's getScriptObjects() is used at the time a script runs.
     */
    private final Hashtable<String, Object> objects;

    /** objects: what the script's ops may ask for; null for the connection's own. */
    public RsdReader(Connection2 connection, Hashtable<String, Object> objects) {
        this.connection = connection;
        this.objects = objects;
    }

    /** The script of this file name, in any case; null when there is none. kind: 2 for a procedure (.rsb). */
    public ResourceEntry findResource(String name, int kind) throws DataSourceException {
        // The result depends only on whether AzureAdMetadata has the name. kind does not change
        // it.
        return AzureAdMetadata.getDefault().hasTable(name) ? new ResourceEntry(name) : null;
    }

    public ScriptElement parse(String script, DependencyCollector collector) throws DataSourceException {
        return ScriptElement.parse(script);
    }

    public void execute(ScriptElement script, ResourceEntry entry) throws DataSourceException {
        RsbItem input = new RsbItem(false);
        // Only direct children named rsb:set become inputs, each as attr = value. Nested elements
        // are not read.
        for (Object o : script.getChildren()) {
            ScriptElement e = (ScriptElement) o;
            if ("rsb:set".equals(e.getName())) {
                input.setValue(e.getAttribute("attr"), e.getAttribute("value"), false);
            }
        }
        // The script run is the one named by the entry. The parsed script contributes only its
        // rsb:set inputs.
        new FeedWriter(objects != null ? objects : connection.getScriptObjects()).run(entry.getName(), null, input);
    }

    /** The parsed script of this file name (e.g. "GroupMembersInternal.rsd"), in any case. */
    public ScriptElement resolve(String name) throws DataSourceException {
        // The name is upper-cased before the lookup, which lets any case of it find the script.
        String script = AzureAdMetadata.getDefault().getSchema(name.toUpperCase());
        if (script == null) {
            throw new DataSourceException("rsb:script", "The script " + name + " does not exist.");
        }
        return ScriptElement.parse(script);
    }

    /**
     * A row for each column (attr) and input of the script's info: info:type ("data" or "input"), info:name,
     * info:datatype (its xs:type), info:iskey, info:references, info:description, and its other:* attributes.
     */
    public List<ResponseRow> readRows(ScriptElement script) throws DataSourceException {
        List<ResponseRow> rows = new ArrayList<ResponseRow>();
        for (Object child : script.getChildren()) {
            ScriptElement info = (ScriptElement) child;
            // Only children whose name ends in ":info" give rows. Any other child adds none.
            for (Object entry : info.getName().endsWith(":info") ? info.getChildren() : new ArrayList<Object>()) {
                ScriptElement e = (ScriptElement) entry;
                RsbItem row = new RsbItem();
                // An attr element becomes type "data". Any other child keeps its own element name,
                // for example "input".
                row.setValue("info:type", "attr".equals(e.getName()) ? "data" : e.getName(), false);
                row.setValue("info:name", e.getAttribute("name"), false);
                // When the script omits them, the data type defaults to "string" and the key flag
                // to "false".
                row.setValue("info:datatype", ConfigUtil.defaultIfEmpty(e.getAttribute("xs:type"), "string"), false);
                row.setValue("info:iskey", ConfigUtil.defaultIfEmpty(e.getAttribute("key"), "false"), false);
                row.setValue("info:references", e.getAttribute("references"), false);
                // The description falls back to the desc attribute when description is empty.
                row.setValue("info:description", ConfigUtil.defaultIfEmpty(e.getAttribute("description"), e.getAttribute("desc")), false);
                for (ScriptAttribute attribute : e.getAttributeList()) {
                    // Only attributes with the other prefix are copied, under their full qualified
                    // name, for example other:xPath.
                    if (attribute.getPrefix().equals("other")) {
                        row.setValue(attribute.getQualifiedName(), attribute.getValue(), false);
                    }
                }
                rows.add(new FeedItemSettings(row));
            }
        }
        return rows;
    }
}
