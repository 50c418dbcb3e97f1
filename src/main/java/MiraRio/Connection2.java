package MiraRio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The session's "connection" object: the connection properties, read case-insensitively, and the metadata of the
 * connection, read once through the system scripts and kept until clearMetadataCache: its tables and views (the rows
 * of sys_tables, i.e. the ListTables and ListViews ops) and their columns (the rows of sys_tablecolumns, i.e. the
 * ListColumns op).
 */
public class Connection2 {
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private List<ConnectionOptions> tables;
    private Map<String, Column[]> columns;

    public Connection2(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /** The connection properties, by name in any case. */
    public Map<String, String> getProperties() {
        return java.util.Collections.unmodifiableMap(properties);
    }

    /** Checks a constraint of the connection on an operation: a named constraint is a permission it must have. */
    public void applyConstraint(String constraintType, String operation) throws DataSourceException {
        if (!ConfigUtil.isNullOrEmpty(constraintType)) {
            requirePermission(constraintType, operation);
        }
    }

    /**
     * Checks that the connection may use a permission (such as "diskio") for an operation. A driver run in the
     * caller's own process has every permission; nothing here takes one away.
     */
    public void requirePermission(String permission, String operation) throws DataSourceException {
    }

    /** Sets a property for the rest of the connection (such as the PKCE verifier of an authorization URL). */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** The catalog of the connection's tables: none. */
    public String getCatalog() {
        return null;
    }

    /** The schema of the connection's tables: none. */
    public String getSchema() {
        return null;
    }

    /** The session that runs statements on the connection (a new one when isNew); only a JdbcConnection has one. */
    public Session openSession(boolean isNew) throws Exception {
        throw ErrorFactory.create(ErrorCategory.CORE, "The connection has no session.");
    }

    /** The objects a script's ops can ask for: "connection". */
    public Hashtable<String, Object> getScriptObjects() {
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("connection", this);
        return objects;
    }

    /** Copies the connection's properties into the row, where the row has no value of that name. */
    public static void applyConnectionSettings(DatabaseSession session, ResponseRow row, Connection2 connection) {
        for (Map.Entry<String, String> p : connection.properties.entrySet()) {
            if (row.get(p.getKey()) == null) {
                row.set(p.getKey(), p.getValue());
            }
        }
    }

    /** The tables (TableType TABLE) of the connection; the arguments name a catalog, schema or table (null: all). */
    public Iterable<ConnectionOptions> getEntities(String catalog, String schema, String table) throws DataSourceException {
        return getTables(table, "TABLE");
    }

    /** The views (TableType VIEW): read only. */
    public Iterable<ConnectionOptions> getReadOnlyEntities(String catalog, String schema, String table) throws DataSourceException {
        return getTables(table, "VIEW");
    }

    private synchronized List<ConnectionOptions> getTables(String table, String type) throws DataSourceException {
        if (tables == null) {
            List<ConnectionOptions> list = new ArrayList<ConnectionOptions>();
            for (Map<String, String> row : runScript("SYS_TABLES.RSD")) {
                list.add(new ConnectionOptions(row.get("TableName"), row));
            }
            tables = list;
        }
        List<ConnectionOptions> result = new ArrayList<ConnectionOptions>();
        for (ConnectionOptions t : tables) {
            if (ConfigUtil.equalsIgnoreCase(type, t.getProperty("TableType")) && (table == null || ConfigUtil.namesEqual(table, t.getName()))) {
                result.add(t);
            }
        }
        return result;
    }

    /** The columns of the table, in the order the ListColumns op gives them; none for a table it doesn't know. */
    public synchronized Column[] getColumns(String catalog, String schema, String table) throws DataSourceException {
        if (columns == null) {
            Map<String, List<Column>> byTable = new LinkedHashMap<String, List<Column>>();
            for (Map<String, String> row : runScript("SYS_TABLECOLUMNS.RSD")) {
                Column c = new Column(row.get("ColumnName"), SqlTypeNames.getTypeCode(row.get("DataTypeName")),
                        ConfigUtil.parseInt(row.get("Length"), 0));
                c.getProperties().putAll(row);
                byTable.computeIfAbsent(row.get("TableName").toLowerCase(), k -> new ArrayList<Column>()).add(c);
            }
            columns = new HashMap<String, Column[]>();
            byTable.forEach((name, list) -> columns.put(name, list.toArray(new Column[0])));
        }
        Column[] result = table == null ? null : columns.get(table.toLowerCase());
        return result == null ? new Column[0] : result;
    }

    /** Forgets the tables and columns read so far: the next use reads them again. */
    public synchronized void clearMetadataCache() {
        tables = null;
        columns = null;
    }

    /** The rows the system script pushes, each as its values by name (the first value of each). */
    private List<Map<String, String>> runScript(String script) throws DataSourceException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Object o : new FeedWriter(getScriptObjects()).run(script, null, null)) {
            Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            ((Map<String, Vector>) ((RsbItem) o).getAttributes()).forEach((k, v) -> row.put(k, v.isEmpty() ? null : (String) v.get(0)));
            rows.add(row);
        }
        return rows;
    }
}
