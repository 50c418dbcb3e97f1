package MiraRio;

/**
 * A parsed SQL statement: its table (for EXEC and CALL, the procedure) and its items (for EXEC and CALL, the argument values).
 */
public abstract class Statement2 implements DeepCloneable, Cloneable {
    protected QueryContext context;
    protected String qualifiedName, tableName;
    protected Table table;
    protected ObjectList<QueryItem> items = new ObjectList<QueryItem>();

    protected Statement2(QueryContext context) {
        this.context = context;
    }

    public void accept(QueryVisitor visitor) throws Exception {
    }

    public ObjectList<QueryItem> getItems() {
        return items;
    }

    public Table getTable() {
        return table;
    }

    /** The name of the statement's table. */
    public String getTableName() {
        return tableName != null ? tableName : table == null ? null : table.getName();
    }

    /** The items of the SELECT list by name ("*" for *); none for a statement without one. */
    public ObjectList<String> getSelectList() {
        return new ObjectList<String>();
    }

    @Override
    public Object clone() {
        try {
            Statement2 copy = (Statement2) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void copyFrom(Statement2 source) {
        context = source.context;
        qualifiedName = source.qualifiedName;
        tableName = source.tableName;
        table = source.table == null ? null : (Table) source.table.clone();
        items = (ObjectList<QueryItem>) source.items.clone();
    }
}
