package MiraRio;

/**
 * A statement that returns rows (SELECT, or a composed query): its columns, its main table, its ORDER BY (extras),
 * its joins (child records) and its WHERE.
 */
public abstract class QueryNode extends Statement2 {
    protected QueryNode(QueryContext context) {
        super(context);
    }

    /** The table of the statement that has a column of this name. */
    public abstract Table findColumn(String name);

    public abstract ObjectList<QueryColumn> getColumns();

    public abstract void setColumns(ObjectList<QueryColumn> columns);

    public abstract ObjectList<ChildRecord> getChildColumns();

    /** The main table of the statement. */
    public abstract Table getMetadata();

    public abstract ObjectList<OrderByItem> getExtras();

    public abstract void setExtras(ObjectList<OrderByItem> extras);

    /** SELECT DISTINCT: none unless the statement says so. */
    public boolean isDistinct() {
        // Subclasses with DISTINCT override this.
        return false;
    }

    /** GROUP BY: none unless the statement has one. */
    public ObjectList<ColumnExpression> getGroupBy() {
        // A new empty list on each call, so adding to it changes nothing in the statement.
        return new ObjectList<ColumnExpression>();
    }

    /** HAVING: none unless the statement has one. */
    public ColumnExpression getHaving() {
        return null;
    }

    /** The first item of the FROM list: the main table. */
    public Table getFromItem() {
        // Defaults to the main table; a subclass whose FROM list differs overrides this.
        return getMetadata();
    }
}
