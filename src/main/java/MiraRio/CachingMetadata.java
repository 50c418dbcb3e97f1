package MiraRio;

import java.util.Hashtable;

/**
 * A metadata session over another (ConnectionMetadata) that keeps the columns it found for each table, for the life
 * of its AzureAdMetadataSource; it runs the queries through the other.
 */
public class CachingMetadata extends Session {
    private final Session source;
    private final Hashtable<String, Column[]> columns = new Hashtable<String, Column[]>();

    public CachingMetadata(Connection2 connection, Session source) {
        super((JdbcConnection) connection.getBaseConnection());
        this.source = source;
    }

    @Override
    public void initialize() throws Exception {
        source.initialize();
        columns.clear();
    }

    @Override
    public Column[] findColumns(String catalog, String schema, String table, String column) throws DataSourceException {
        String key = (table + "\u0000" + column).toLowerCase();
        if (!columns.containsKey(key)) {
            columns.put(key, source.findColumns(catalog, schema, table, column));
        }
        return columns.get(key);
    }

    @Override
    public ResultCursor execute(ExecutionContext context, Parameters values, Options options) throws Exception {
        return source.execute(context, values, options);
    }
}
