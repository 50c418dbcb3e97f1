package MiraRio;

/**
 * A table or procedure name of a statement: [catalog.][schema.]name [AS alias], or a derived table (a sub-SELECT,
 * its source). A table of the FROM list is resolved against the connection's metadata before the statement runs:
 * then its source lists its columns and it is a base table; until then it is unknown.
 */
public class Table implements DeepCloneable, Cloneable {
    private final String catalog, schema, name;
    private String alias;
    private QueryNode source;
    private boolean baseTable;
    private Table parent;
    private ChildRecord childRecord;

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

    /** [catalog.][schema.]name: the parts it has, joined by dots. */
    public String getFullName() {
        StringBuilder full = new StringBuilder();
        for (String part : new String[] {catalog, schema}) {
            full.append(ConfigUtil.isNullOrEmpty(part) ? "" : part + ".");
        }
        return full.append(name).toString();
    }

    public String getTableName() {
        return name;
    }

    /** The name the statement gives the table: its alias, else its name. */
    public String getAlias() {
        return alias == null ? name : alias;
    }

    /** The table this one is part of (a join); none here. */
    public Table getParent() {
        return parent;
    }

    /** The columns of the table (resolved), or the sub-SELECT of a derived table. */
    public QueryNode getSource() {
        return source;
    }

    /** The table is known: its columns are resolved. */
    public void setSource(QueryNode source, boolean baseTable) {
        this.source = source;
        this.baseTable = baseTable;
    }

    public boolean isUnknown() {
        return source == null;
    }

    public boolean isBaseTable() {
        return baseTable;
    }

    /** A derived table whose SELECT list has *: all its source's columns. */
    public boolean hasSelectStar() {
        return !baseTable && source != null && source.getSelectList().contains("*");
    }

    public boolean isDerived() {
        return !baseTable && source != null;
    }

    /** A temporary table (#name), which only the driver holds. */
    public boolean isTemporary() {
        return name != null && name.startsWith("#");
    }

    /** The first table of the join this table is in: the table it joins, or itself. */
    public Table getRootItem() {
        return parent == null ? this : parent.getRootItem();
    }

    public boolean isInJoin() {
        return parent != null;
    }

    /** How the next table of the FROM list joins this one; null for the last one. */
    public ChildRecord getChildRecord() {
        return childRecord;
    }

    public void accept(TableWalker walker) throws Exception {
        walker.walk(this);
    }

    public static Builder of(String catalog, String schema, String name) {
        return new Builder(new Table(catalog, schema, name));
    }

    /** Reads a dotted name, e.g. "AzureAD.AddGroupOwner". */
    public static Builder parse(String text) {
        String[] parts = text.trim().split("\\.");
        int n = parts.length;
        return of(n > 2 ? parts[n - 3] : null, n > 1 ? parts[n - 2] : null, parts[n - 1]);
    }

    /** A derived table over the sub-SELECT. */
    public static Builder from(QueryNode source) {
        Table t = new Table(null, null, source == null ? null : source.getTableName());
        t.source = source;
        return new Builder(t);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Table table;

        private Builder(Table table) {
            this.table = table;
        }

        public Builder withAlias(String alias) {
            table.alias = alias;
            return this;
        }

        public Table build() {
            return table;
        }
    }
}
