package MiraRio;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table or view of the connection: its name, the properties of its row in sys_tables (other:TableHref, entity,
 * TableType, ...), read in any case, and its columns (those of sys_tablecolumns, when they are loaded).
 */
public class ConnectionOptions {
    private final String name;
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private Column[] columns = new Column[0];

    public ConnectionOptions(String name, Map<String, String> properties) {
        this.name = name;
        this.properties.putAll(properties);
    }

    public String getName() {
        return name;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public Column[] getColumns() {
        return columns;
    }

    public void setColumns(Column[] columns) {
        this.columns = columns;
    }

    /** The column of this name, in any case; null when the table has none. */
    public Column getColumn(String name) {
        for (Column c : columns) {
            if (ConfigUtil.namesEqual(c.getName(), name)) {
                return c;
            }
        }
        return null;
    }
}
