package MiraRio;

/**
 * The base of the ops that list a connection's tables or views (ListTables, ListViews): initialize gives them the
 * catalog and schema the tables are in (those of the connection).
 */
public abstract class TableProviderBase {
    protected Catalog catalog;

    protected void initialize(DatabaseSession context) throws DataSourceException {
        Connection2 connection = (Connection2) context.getObject("connection");
        catalog = new Catalog(connection.getCatalog(), connection.getSchema());
    }

    /** The catalog and schema names of the listed tables. */
    protected static class Catalog {
        private final String catalogName, schemaName;

        Catalog(String catalogName, String schemaName) {
            this.catalogName = catalogName;
            this.schemaName = schemaName;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public String getSchemaName() {
            return schemaName;
        }
    }
}
