package MiraRio;

/**
 * SELECT statement: the parts as the parser gives them. The parser does not read it yet.
 */
public class ListStatement extends QueryNode {
    protected ObjectList<QueryColumn> columns;
    protected ColumnGroup softColumns, hardColumns;
    protected ObjectList<PropertyValue> propertyValues;
    protected ObjectList<ColumnExpression> sort;
    protected ObjectList<Table> tables;
    protected ObjectList<QueryItem> joins;
    protected boolean sortDeduplicate, distinct, selfVisible;
    protected ColumnExpression top, offset;

    public ListStatement(QueryContext context) {
        super(context);
    }

    public ListStatement(ObjectList<QueryColumn> columns, ColumnGroup softColumns, ColumnGroup hardColumns,
            ObjectList<PropertyValue> propertyValues, ObjectList<ColumnExpression> sort, boolean sortDeduplicate,
            ObjectList<Table> tables, ObjectList<QueryItem> joins, boolean distinct, ColumnExpression top,
            ColumnExpression offset, boolean selfVisible, QueryContext context) {
        super(context);
        this.columns = columns;
        this.softColumns = softColumns;
        this.hardColumns = hardColumns;
        this.propertyValues = propertyValues;
        this.sort = sort;
        this.sortDeduplicate = sortDeduplicate;
        this.tables = tables;
        this.joins = joins;
        this.distinct = distinct;
        this.top = top;
        this.offset = offset;
        this.selfVisible = selfVisible;
    }
}
