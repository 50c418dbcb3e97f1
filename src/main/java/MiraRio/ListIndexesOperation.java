/*
 * Lists each table's primary key as an index, with one committed row for each key column. Writable
 * entities and then read-only entities are scanned, both limited to TableName when it is set. For
 * each table, the connection's columns are read and only those marked IsKey produce a row, named
 * PK_ plus the table name.
 */
package MiraRio;

/**
 * The op coreListIndexes (sys_indexes): the primary key of each table (or of the table TableName) as an index, one
 * row for each key column.
 */
public class ListIndexesOperation implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String only = session.getProperty("TableName");
        for (Iterable<ConnectionOptions> list : java.util.List.of(conn.getEntities(null, null, only), conn.getReadOnlyEntities(null, null, only))) {
            for (ConnectionOptions table : list) {
                for (Column c : conn.getColumns(null, null, table.getName())) {
                    // A column with no IsKey property counts as not a key, because false is the
                    // default.
                    if (ConfigUtil.parseBoolean(c.getProperty("IsKey"), false)) {
                        session.putString("IndexName", "PK_" + table.getName());
                        session.putString("ColumnName", c.getName());
                        session.putString("CatalogName", conn.getCatalog());
                        session.putString("SchemaName", conn.getSchema());
                        session.putString("TableName", table.getName());
                        session.putString("IsUnique", "true");
                        session.putString("IsPrimary", "true");
                        session.putString("Type", c.getProperty("DataTypeName"));
                        session.putString("SortOrder", "A");
                        // Each key column is committed as its own row, so a two-column key gives
                        // two rows sharing the IndexName PK_table.
                        session.commit();
                    }
                }
            }
        }
    }

    @Override
    public String getDescription() {
        return "Lists the indexes.";
    }
}
