package MiraRio;

import java.util.Hashtable;

/**
 * A column the schema loader is about to write (BaseDataSource.processColumn): its table and name, where its value
 * lies in the entity (internalColumnName "a.b", internalType "graph.a|Edm.X"), its Edm and SQL types, and its flags;
 * extraOptions are more keys for its row.
 */
public class ColumnLoadContext {
    public String tableName;
    public String columnName;
    public String internalColumnName;
    public String typeName;
    public String sourceType;
    public int sqlType;
    public String embeddedEntity;
    public String description;
    public boolean isKey;
    public boolean isDbGenerated;
    public boolean readOnly;
    public boolean isComplex;
    public boolean isCollection;
    public Hashtable<String, String> extraOptions;
}
