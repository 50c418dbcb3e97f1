package MiraRio;

/**
 * A table or procedure name: [catalog.][schema.]name.
 */
public class Table implements DeepCloneable, Cloneable {
    private final String catalog, schema, name;

    private Table(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public static Builder of(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
    }

    /** Reads a dotted name, e.g. "AzureAD.AddGroupOwner". */
    public static Builder parse(String text) {
        String[] parts = text.trim().split("\\.");
        int n = parts.length;
        return of(n > 2 ? parts[n - 3] : null, n > 1 ? parts[n - 2] : null, parts[n - 1]);
    }

    @Override
    public Object clone() {
        return new Table(catalog, schema, name);
    }

    public static class Builder {
        private final Table table;

        private Builder(String catalog, String schema, String name) {
            table = new Table(catalog, schema, name);
        }

        public Table build() {
            return table;
        }
    }
}
