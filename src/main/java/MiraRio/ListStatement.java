/*
 * Holds a parsed SELECT statement: its items, its single FROM table, and its WHERE, ORDER BY,
 * LIMIT and OFFSET parts. The parsing constructor reads the items, then parseFrom reads the
 * clauses in a fixed order and stops at the end of the statement, a ")" or UNION. Other code reads
 * and replaces these parts through the getters and setters, finds a column's table through
 * findColumn, and copies a statement through copyFrom.
 */
package MiraRio;

/**
 * SELECT statement: SELECT items FROM table [[AS] alias] [WHERE condition] [ORDER BY expr [ASC|DESC], ...]
 * [LIMIT n] [OFFSET m]. An item is *, t.*, or an expression [[AS] alias]: a column, a value, a function such as
 * COUNT(*). The parameter markers are its items.
 */
public class ListStatement extends QueryNode {
    protected ObjectList<QueryColumn> columns = new ObjectList<QueryColumn>();
    protected ColumnGroup softColumns, hardColumns;
    protected ObjectList<OrderByItem> orderBy = new ObjectList<OrderByItem>();
    protected ObjectList<ColumnExpression> sort = new ObjectList<ColumnExpression>();
    protected ObjectList<Table> tables = new ObjectList<Table>();
    protected ObjectList<QueryItem> joins = new ObjectList<QueryItem>();
    protected boolean sortDeduplicate, distinct, selfVisible;
    protected ColumnExpression top, offset;
    protected ColumnExpression where;
    /**
     * -1 means no limit for maxRows and source paging for pageSize; neither constructor changes
     * them.
     */
    protected int maxRows = -1, pageSize = -1;

    public ListStatement(QueryContext context) {
        super(context);
    }

    /**
     * The lists and expressions are stored as given, not copied; where stays null here.
     */
    public ListStatement(ObjectList<QueryColumn> columns, ColumnGroup softColumns, ColumnGroup hardColumns,
            ObjectList<OrderByItem> orderBy, ObjectList<ColumnExpression> sort, boolean sortDeduplicate,
            ObjectList<Table> tables, ObjectList<QueryItem> joins, boolean distinct, ColumnExpression top,
            ColumnExpression offset, boolean selfVisible, QueryContext context) {
        super(context);
        this.columns = columns;
        this.softColumns = softColumns;
        this.hardColumns = hardColumns;
        this.orderBy = orderBy;
        this.sort = sort;
        this.sortDeduplicate = sortDeduplicate;
        this.tables = tables;
        this.joins = joins;
        this.distinct = distinct;
        this.top = top;
        this.offset = offset;
        this.selfVisible = selfVisible;
    }

    public ListStatement(StringInput input, QueryContext context) throws Exception {
        super(context);
        input.expectToken("SELECT");
        // One item is read, then another after each comma: "SELECT a, b FROM t" gives two columns.
        do {
            columns.add(ExpressionParser.parseSelectItem(input, this));
        } while (ExpressionParser.skip(input, ","));
        parseFrom(input);
    }

    /** FROM table [[AS] alias] [WHERE ...] [ORDER BY ...] [LIMIT n] [OFFSET m], up to the end of the statement, a UNION or the ")" of a sub-SELECT. */
    protected void parseFrom(StringInput input) throws Exception {
        input.expectToken("FROM");
        Table t = ExpressionParser.parseTable(input);
        if (input.peek().isKeyword("AS")) {
            input.nextToken();
        }
        // An identifier after the table is taken as its alias unless isClauseKeyword names it:
        // "FROM t x WHERE" gives alias x, while "FROM t WHERE" gives none.
        String alias = input.peek().isIdentifier() && !ExpressionParser.isClauseKeyword(input.peek()) ? ExpressionParser.parseIdentifier(input).text : null;
        // The table is rebuilt from its catalog, schema and name with the alias, and is the
        // statement's only table.
        tables.add(Table.of(t.getCatalog(), t.getSchema(), t.getName()).withAlias(alias).build());
        if (ExpressionParser.skip(input, "WHERE")) {
            where = ExpressionParser.parseCondition(input, this);
        }
        if (ExpressionParser.skip(input, "ORDER")) {
            input.expectToken("BY");
            do {
                ColumnExpression e = ExpressionParser.parseExpression(input, this);
                // An item is ascending unless DESC follows it; skip then takes whichever keyword
                // applies, if present.
                boolean desc = input.peek().isKeyword("DESC");
                ExpressionParser.skip(input, desc ? "DESC" : "ASC");
                orderBy.add(new OrderByItem(e, desc));
            } while (ExpressionParser.skip(input, ","));
        }
        // LIMIT must come before OFFSET: in "OFFSET 5 LIMIT 10", OFFSET is read and the leftover
        // LIMIT fails the end check below.
        if (ExpressionParser.skip(input, "LIMIT")) {
            top = ExpressionParser.parseExpression(input, this);
        }
        if (ExpressionParser.skip(input, "OFFSET")) {
            offset = ExpressionParser.parseExpression(input, this);
        }
        // Any token left other than the end, ")" or UNION is an error, so trailing text never
        // passes silently.
        if (!input.peek().isEnd() && !input.peek().isKeyword(")") && !input.peek().isKeyword("UNION")) {
            throw ExpressionParser.unexpected(input, input.peek());
        }
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.visitStatement(this);
    }

    public ObjectList<Table> getTables() {
        return tables;
    }

    @Override
    public ObjectList<QueryColumn> getColumns() {
        return columns;
    }

    @Override
    public void setColumns(ObjectList<QueryColumn> columns) {
        this.columns = columns;
    }

    @Override
    public ColumnExpression getWhere() {
        return where;
    }

    public void setWhere(ColumnExpression where) {
        this.where = where;
    }

    /** HAVING: not read by the parser. */
    public ColumnExpression getHaving() {
        return null;
    }

    /** GROUP BY: not read by the parser. */
    public ObjectList<ColumnExpression> getGroupBy() {
        return sort;
    }

    public ObjectList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(ObjectList<OrderByItem> orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * The extras are the ORDER BY items, so setExtras and setOrderBy replace the same list.
     */
    @Override
    public ObjectList<OrderByItem> getExtras() {
        return orderBy;
    }

    @Override
    public void setExtras(ObjectList<OrderByItem> extras) {
        this.orderBy = extras;
    }

    /** LIMIT n; null when there is none. */
    public ColumnExpression getLimit() {
        return top;
    }

    public void setLimit(ColumnExpression limit) {
        this.top = limit;
    }

    public ColumnExpression getOffset() {
        return offset;
    }

    public void setOffset(ColumnExpression offset) {
        this.offset = offset;
    }

    @Override
    public ObjectList<ChildRecord> getChildColumns() {
        return new ObjectList<ChildRecord>();
    }

    @Override
    public Table getMetadata() {
        // The first table stands for the statement; null when there are no tables.
        return tables.isEmpty() ? null : tables.get(0);
    }

    @Override
    public Table findColumn(String name) {
        // Only tables with a source other than this statement are searched; the first whose
        // columns match the name wins. When none matches, the first table is returned even if it
        // lacks the column.
        for (Table t : tables) {
            if (t.getSource() != null && t.getSource() != this) {
                for (QueryColumn c : t.getSource().getColumns()) {
                    if (c.matchesName(name)) {
                        return t;
                    }
                }
            }
        }
        return getMetadata();
    }

    /** The statement reads this table (its only one). */
    public void setTableName(String name) {
        // Any tables, and so any alias, are replaced by one table with no catalog, schema or
        // alias.
        tables.clear();
        tables.add(Table.of(null, null, name).build());
    }

    @Override
    public String getTableName() {
        return tables.isEmpty() ? null : tables.get(0).getName();
    }

    @Override
    public ObjectList<String> getSelectList() {
        ObjectList<String> list = new ObjectList<String>();
        // Names are taken in item order, one for each item, including items of the same name.
        for (QueryColumn c : columns) {
            list.add(c.getName());
        }
        return list;
    }

    /** At most this many rows are read (the statement's max rows); -1: all. */
    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /** The number of rows read at a time; -1: as the source pages them. */
    public int getPageSize() {
        return pageSize;
    }

    @Override
    protected void copyFrom(Statement2 source) {
        super.copyFrom(source);
        ListStatement s = (ListStatement) source;
        // The source's lists, and its WHERE, LIMIT and OFFSET expressions when set, are cloned
        // into this statement; null expressions stay null.
        columns = (ObjectList<QueryColumn>) s.columns.clone();
        orderBy = (ObjectList<OrderByItem>) s.orderBy.clone();
        sort = (ObjectList<ColumnExpression>) s.sort.clone();
        tables = (ObjectList<Table>) s.tables.clone();
        where = s.where == null ? null : (ColumnExpression) s.where.clone();
        top = s.top == null ? null : (ColumnExpression) s.top.clone();
        offset = s.offset == null ? null : (ColumnExpression) s.offset.clone();
    }

    @Override
    public boolean isDistinct() {
        return distinct;
    }
}
