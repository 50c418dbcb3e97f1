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

    public abstract ObjectList<PropertyValue> getExtras();

    public abstract void setExtras(ObjectList<PropertyValue> extras);
}
