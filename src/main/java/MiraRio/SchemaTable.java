package MiraRio;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * A CSDL Schema: its namespace and alias, its entity types (entries) and complex types by name, and the entity sets
 * of its entity container (set name -> qualified entity type), in document order.
 */
public class SchemaTable {
    public String namespace;
    public String alias;
    public final Hashtable<String, TableEntry> entries = new Hashtable<String, TableEntry>();
    public final Hashtable<String, TableEntry> complexTypes = new Hashtable<String, TableEntry>();
    public final LinkedHashMap<String, String> entitySets = new LinkedHashMap<String, String>();
}
