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

    /** The context the statement was read in. */
    public QueryContext getStatementContext() {
        return context;
    }

    public Table getTable() {
        return table;
    }

    /** The name of the statement's table. */
    public String getTableName() {
        // An explicit tableName takes precedence over the table's own name. The result is null
        // when neither is set.
        return tableName != null ? tableName : table == null ? null : table.getName();
    }

    /** The WHERE condition; null when there is none. */
    public ColumnExpression getWhere() {
        return null;
    }

    /** The "column = value" pairs the statement writes (INSERT's columns and VALUES, UPDATE's SET); none for others. */
    public ObjectList<ComparisonExpression> getValues() {
        // A new empty list is returned on each call, so adding to it never changes the statement.
        return new ObjectList<ComparisonExpression>();
    }

    public ObjectList<OrderByItem> getOrderBy() {
        // A new empty list on each call, as for getValues.
        return new ObjectList<OrderByItem>();
    }

    /** LIMIT n; null when there is none. */
    public ColumnExpression getLimit() {
        return null;
    }

    public ColumnExpression getOffset() {
        return null;
    }

    /** Checks that each parameter marker of the statement has its value. */
    public void check() throws DataSourceException {
        for (QueryItem item : items) {
            // Only parameter markers are checked; other items pass whatever their value.
            if (item.isParameterMarker() && !item.hasValue()) {
                throw ErrorFactory.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", item.getName());
            }
        }
    }

    /** The items of the SELECT list by name ("*" for *); none for a statement without one. */
    public ObjectList<String> getSelectList() {
        return new ObjectList<String>();
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly. copyFrom, overridable, then replaces those that
            // each level copies.
            Statement2 copy = (Statement2) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this path is not expected to be reached; the
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    protected void copyFrom(Statement2 source) {
        // The context is shared with the source, not copied.
        context = source.context;
        qualifiedName = source.qualifiedName;
        tableName = source.tableName;
        // The table is cloned so the copy's table is not the source's.
        table = source.table == null ? null : (Table) source.table.clone();
        items = (ObjectList<QueryItem>) source.items.clone();
    }
}
