package MiraRio;

/**
 * The columns of a connection's tables, as the connection keeps them (read once through sys_tablecolumns).
 */
public class SchemaCache {
    private final Connection2 connection;

    public SchemaCache(Connection2 connection, Object options) {
        this.connection = connection;
    }

    /** The columns of the table whose names match the pattern (null: all); none for a table the connection doesn't know. */
    public Column[] getColumns(String catalog, String schema, String table, String columnPattern) throws DataSourceException {
        Column[] columns = connection.getColumns(catalog, schema, table);
        return columnPattern == null ? columns
                : java.util.Arrays.stream(columns).filter(c -> ConfigUtil.namesEqual(columnPattern, c.getName())).toArray(Column[]::new);
    }
}
