package MiraRio;

import java.util.Hashtable;

/**
 * Finds the embedded scripts of AzureAdMetadata by file name and runs a generated script (ProcedureScript) with the
 * script interpreter: its rsb:set elements are the input of the procedure script it calls.
 */
public class RsdReader {
    private final JdbcConnection connection;
    private final Hashtable<String, Object> objects;

    /** objects: what the script's ops may ask for; null for the connection's own. */
    public RsdReader(JdbcConnection connection, Hashtable<String, Object> objects) {
        this.connection = connection;
        this.objects = objects;
    }

    /** The script of this file name, in any case; null when there is none. kind: 2 for a procedure (.rsb). */
    public ResourceEntry findResource(String name, int kind) throws DataSourceException {
        return AzureAdMetadata.getDefault().hasTable(name) ? new ResourceEntry(name) : null;
    }

    public ScriptElement parse(String script, DependencyCollector collector) throws DataSourceException {
        return ScriptElement.parse(script);
    }

    public void execute(ScriptElement script, ResourceEntry entry) throws DataSourceException {
        RsbItem input = new RsbItem(false);
        for (Object o : script.getChildren()) {
            ScriptElement e = (ScriptElement) o;
            if ("rsb:set".equals(e.getName())) {
                input.setValue(e.getAttribute("attr"), e.getAttribute("value"), false);
            }
        }
        new FeedWriter(objects != null ? objects : connection.getScriptObjects()).run(entry.getName(), null, input);
    }
}
