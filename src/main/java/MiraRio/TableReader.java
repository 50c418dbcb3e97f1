/*
 * TableReader materializes a whole SELECT on its first fetch. read() takes raw items from a
 * script, turns each into an array of table-column cells plus a trailing count cell, and keeps
 * those that pass test(). It then folds them into one aggregate row, or sorts and projects them
 * through value(), before slicing by offset, limit and maxRows into the RowBuffer. open() must run
 * before fetch(true), because read() depends on the tableColumns, items and columns it fills.
 * Sub-SELECTs run through nested TableReaders and are cached in subqueries, and rowNumber is
 * shared state that ROW_NUMBER() reads during projection.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The Reader of a table of a SELECT. A system table (sys_tables, sys_tablecolumns, ...) is read through its script,
 * its inputs taken from the WHERE's "input = value" conditions; any other table through the script sys_data's GET
 * with the table's name (Graph, through the op azureactivedirectoryadoExecuteSearch), which is asked for the
 * conditions, order, limit and COUNT(*) that FilterTranslator says Graph runs (the session object "query"), once for
 * each parent id when the table is a child table that AzureAdTableResolver joins to its parent. The
 * driver then evaluates the rest of the WHERE (sub-SELECTs run once), the ORDER BY, OFFSET/LIMIT, COUNT(*) and the
 * select list (computed items, ROW_NUMBER() and the formula functions such as ASIN) on the rows
 * that come back. All rows are read on the first pass.
 */
class TableReader implements Reader {
    private final Session session;
    private final ListStatement select;
    private final Context context;
    private final Table table;
    /**
     * Filled only by read() on the first fetch, and cleared by every fetch and by dispose.
     */
    private final RowBuffer rows = new RowBuffer();
    /**
     * tableColumns index the cells of the raw row arrays in read(); columns describe the result,
     * one per entry of items.
     */
    private Column[] tableColumns, columns;
    private ObjectList<QueryColumn> items;
    /**
     * A negative limit or a maxRows of 0 or less means no cap; configure clamps offset to at least
     * 0.
     */
    private int maxRows = -1, offset, limit = -1;
    private Reader next;
    private WarningListener listener;
    /**
     * Keyed by the sub-SELECT node, so each sub-SELECT is run once per reader however many rows
     * consult it.
     */
    private final Hashtable<QueryNode, List<Object>> subqueries = new Hashtable<QueryNode, List<Object>>();
    /**
     * The 1-based position of the row being projected, set by read() before each projection and
     * read by function() for ROW_NUMBER().
     */
    private long rowNumber;
    /** The formula functions a select item may call, by name. */
    private static final java.util.Map<String, Formula> FORMULAS = java.util.Map.of("ASIN", new AsinFunction());

    /**
     * The cast means a statement that is not a ListStatement fails here with a ClassCastException.
     */
    TableReader(Session session, Statement2 statement, Context context, Table table) {
        this.session = session;
        this.select = (ListStatement) statement;
        this.context = context;
        this.table = table;
    }

    @Override
    public RowBuffer getRows() {
        return rows;
    }

    @Override
    public Column[] getColumns() {
        return columns;
    }

    @Override
    public int getFieldCount() {
        return columns.length;
    }

    @Override
    public void configure(int maxRows, int pageSize, int offset, int limit) {
        this.maxRows = maxRows;
        // With a negative offset, reading starts at the first row; the -1 defaults for maxRows and
        // limit leave the result uncapped.
        this.offset = Math.max(offset, 0);
        this.limit = limit;
    }

    /** Resolves the table's columns and the result's: the select list (* is every column), labelled by alias. */
    @Override
    public void open(Query query, int offset, Options options) throws Exception {
        // Must come first: column() and the wildcard expansion below both read tableColumns.
        tableColumns = session.getTableColumns(table.getName());
        items = new ObjectList<QueryColumn>();
        List<Column> metadata = new ArrayList<Column>();
        for (QueryColumn item : select.getColumns()) {
            // For *, each table column becomes a ParseResult item named after it, so value() later
            // resolves it by name to its cell; for other items this loop runs over an empty array.
            for (Column c : item instanceof WildcardColumn ? tableColumns : new Column[0]) {
                items.add(new ParseResult(c.getName(), null));
                metadata.add(c);
            }
            // Functions other than COUNT, ROW_NUMBER or a FORMULAS name are rejected here, so they
            // fail at open rather than partway through reading rows.
            if (item instanceof FunctionExpression && !isCount(item) && !isRowNumber(item) && !FORMULAS.containsKey(item.getName().toUpperCase())) {
                throw unsupported(item);
            }
            if (!(item instanceof WildcardColumn)) {
                // A plain column reference reuses the table's column metadata; anything else gets
                // a synthesized column: BIGINT for COUNT and ROW_NUMBER, DOUBLE for a binary
                // expression that is not CONCAT (for example price * 2), otherwise VARCHAR.
                Column source = item instanceof ParseResult ? column(((ParseResult) item).getName()) : null;
                items.add(item);
                metadata.add(source != null ? source : new Column(item.getName(), isCount(item) || isRowNumber(item) ? java.sql.Types.BIGINT
                        : item.getExpression() instanceof BinaryExpression && ((BinaryExpression) item.getExpression()).getOperator() != ArithmeticOperator.CONCAT
                        ? java.sql.Types.DOUBLE : java.sql.Types.VARCHAR));
            }
        }
        // items and metadata are built in step, one entry each per loop pass, so the mapper
        // receives parallel lists.
        ColumnMetadataMapper mapper = new ColumnMetadataMapper(items, select.getColumns(), null, metadata.toArray(new Column[0]));
        columns = new Column[items.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = mapper.buildColumn(table, items.get(i));
        }
    }

    @Override
    public boolean fetch(boolean firstPass) throws Exception {
        // Cleared on every call, so a later call with firstPass false returns false and ends the
        // read; every row is delivered by the first call.
        rows.clear();
        if (firstPass) {
            read();
        }
        return rows.getRowCount() > 0;
    }

    @Override
    public void setNext(Reader next) {
        this.next = next;
    }

    @Override
    public void setWarningListener(WarningListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose(boolean all) throws Exception {
        rows.clear();
        // With all set, disposal cascades down the chain of readers linked through setNext.
        if (all && next != null) {
            next.dispose(true);
        }
    }

    private Column column(String name) {
        for (Column c : tableColumns) {
            if (ConfigUtil.namesEqual(c.getName(), name)) {
                return c;
            }
        }
        return null;
    }

    private void read() throws Exception {
        JdbcConnection connection = context.getEnvironment();
        Hashtable<String, Object> objects = connection.getScriptObjects();
        RsbItem input = new RsbItem();
        ColumnExpression where = select.getWhere();
        boolean countDone = false;
        Vector pushed;
        // System tables get their script inputs from the WHERE's equalities, but where keeps the
        // full condition, so every part is checked again on the returned rows.
        if (session.isSystemTable(table.getName())) {
            inputsOf(where, input);
            pushed = session.readSystemTable(table.getName(), objects, input);
        } else {
            FilterTranslator translator = new FilterTranslator();
            translator.setSettings(SettingsParser.getTableSettings(connection, table.getCatalog(), table.getSchema(), table.getName()));
            // The plan splits the WHERE into what the source query carries and a local remainder;
            // each part the source cannot run is logged at level 3 and passed to the listener.
            QueryPlan plan = translator.translate(select);
            for (Object part : plan.getUnsupported()) {
                connection.log(3, LogCategory.QUERY, "Evaluated by the driver: " + part);
                if (listener != null) {
                    listener.onWarning("Evaluated by the driver: " + part);
                }
            }
            where = plan.getLocalWhere();
            // When the count was computed by the source, each returned item carries it in its
            // "count" value, read into the row's last cell.
            countDone = plan.isCountPushed();
            input.setValue("Table", table.getName(), false);
            pushed = new Vector();
            // An empty plan runs no GET at all, leaving pushed empty: no rows, or one aggregate
            // row of zeros.
            for (ListStatement source : plan.isEmpty() ? new ArrayList<ListStatement>() : sources(plan.getSource(), connection)) {
                // Replaced before each GET so the script sees the current source, one per parent
                // id for child tables.
                objects.put("query", new Query(source));
                pushed.addAll(new FeedWriter(objects).run("SYS_DATA.RSD", "GET", input));
            }
        }
        List<Object[]> data = new ArrayList<Object[]>();
        ValueConverter converter = context.getConverter(true);
        for (Object o : pushed) {
            RsbItem item = (RsbItem) o;
            // One slot past the table columns holds the item's "count" value, used only by the
            // pushed COUNT path.
            Object[] row = new Object[tableColumns.length + 1];
            for (int i = 0; i < tableColumns.length; i++) {
                Object value = item.getValue(tableColumns[i].getName(), 0);
                try {
                    // A value that cannot be converted to the column's type keeps its raw form
                    // instead of failing the whole read.
                    row[i] = converter.convert(value, tableColumns[i].getSqlType(), tableColumns[i].getTypeInfo(), null);
                } catch (Exception notOfTheType) {
                    row[i] = value;
                }
            }
            row[tableColumns.length] = item.getValue("count", 0);
            // test() returns null for unknown, and such rows are dropped just like false ones.
            if (where == null || Boolean.TRUE.equals(test(where, row))) {
                data.add(row);
            }
        }
        if (QueryTranslator.isAggregate(select)) {
            Object[] result = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                QueryColumn item = items.get(i);
                if (!(item instanceof FunctionExpression)) {
                    throw ErrorFactory.create("The column {0} must be in an aggregate function.", item.getName());
                }
                SqlExpression operand = ((FunctionExpression) item).getOperands().get(0);
                long count = 0;
                for (Object[] row : data) {
                    // With the count pushed, row counts of "3" and " 4" sum to 7 (the trim allows
                    // padding); otherwise COUNT(*) adds 1 per row and COUNT(x) adds 1 only where x
                    // is non-null, so x values 5, null, 7 give 2.
                    count += countDone ? Long.parseLong(String.valueOf(row[tableColumns.length]).trim()) : operand instanceof WildcardColumn || value(operand, row) != null ? 1 : 0;
                }
                result[i] = count;
            }
            // The single aggregate row goes through the offset and limit below too, so an OFFSET
            // of 1 or more leaves no row.
            data.clear();
            data.add(result);
        } else {
            if (!select.getOrderBy().isEmpty()) {
                Comparator<Object[]> order = null;
                for (OrderByItem p : select.getOrderBy()) {
                    // Keys that value() cannot resolve sort as null, and compare puts nulls first;
                    // reversing for DESC puts them last. Later keys only break ties of earlier
                    // ones.
                    Comparator<Object[]> c = (a, b) -> compare(valueOrNull(p.getExpression(), a), valueOrNull(p.getExpression(), b));
                    c = p.isDescending() ? c.reversed() : c;
                    order = order == null ? c : order.thenComparing(c);
                }
                // List.sort is stable, so rows that tie on every key keep the order the source
                // returned them in.
                data.sort(order);
            }
            List<Object[]> projected = new ArrayList<Object[]>();
            for (Object[] row : data) {
                Object[] result = new Object[columns.length];
                // Set before projecting, so ROW_NUMBER() gives the position after sorting but
                // before the offset: with OFFSET 2, the first returned row gets 3.
                rowNumber = projected.size() + 1;
                for (int i = 0; i < columns.length; i++) {
                    result[i] = value(items.get(i), row);
                }
                projected.add(result);
            }
            data = projected;
        }
        // Example: with 10 rows, offset 3, limit 5 and maxRows 2, from is 3, to is min(10, 8) = 8
        // and then min(8, 5) = 5, so two rows are returned; an offset past the end yields none.
        int from = Math.min(offset, data.size());
        int to = limit < 0 ? data.size() : Math.min(data.size(), from + limit);
        to = maxRows > 0 ? Math.min(to, from + maxRows) : to;
        for (Object[] row : data.subList(from, to)) {
            rows.add(row);
        }
    }

    /**
     * The queries the source runs for the table: the plan's; for a child table (the parent join AzureAdTableResolver
     * names) one for each parent id, the id in the child's key column: the WHERE's id, else each id of the parent table.
     */
    private List<ListStatement> sources(ListStatement source, JdbcConnection connection) throws Exception {
        List<ListStatement> sources = new ArrayList<ListStatement>();
        ArrayList<RelationResolver.Relation> relations = new AzureAdTableResolver(connection, session).getRelations(table.getName(), select.getWhere());
        // There is a single source when no relation exists or the source's WHERE already names the
        // child key column; only the first relation is ever used.
        if (relations.isEmpty() || SettingsParser.getFilterValue(source.getWhere(), relations.get(0).getChildColumn()) != null) {
            sources.add(source);
            return sources;
        }
        RelationResolver.Relation r = relations.get(0);
        // Parent ids come from a SELECT on the parent table's column, run through firstColumn and
        // so cached in subqueries.
        for (Object id : firstColumn((ListStatement) Query.parse("SELECT " + r.getParentColumn() + " FROM " + r.getParentTable()).getStatement())) {
            // Cloned so each id gets its own WHERE without altering the plan's source; the key
            // equality is ANDed ahead of any existing condition.
            ListStatement child = (ListStatement) source.clone();
            ComparisonExpression key = new ComparisonExpression(new ParseResult(r.getChildColumn(), null), ComparisonOperator.EQUAL,
                    new QueryItem(new Literal(String.valueOf(id))));
            child.setWhere(child.getWhere() == null ? key : new AndExpression(key, child.getWhere()));
            sources.add(child);
        }
        return sources;
    }

    /** The values of the first column of the rows of a SELECT (of a sub-SELECT: read once). */
    private List<Object> firstColumn(ListStatement select) throws Exception {
        // The cache is consulted first, so repeated calls for the same sub-SELECT reuse its
        // values.
        List<Object> values = subqueries.get(select);
        if (values == null) {
            // The nested reader reads the sub-SELECT's first table and applies the statement's own
            // OFFSET and LIMIT, with no row cap.
            TableReader reader = new TableReader(session, select, context, select.getTables().get(0));
            RowRange range = new Query(select).getSettings().getRange();
            reader.configure(-1, -1, range.getOffset(), range.getLimit());
            // open before fetch(true), the order read() depends on.
            reader.open(null, 0, null);
            reader.fetch(true);
            values = new ArrayList<Object>();
            for (int i = 0; i < reader.getRows().getRowCount(); i++) {
                // Only the first cell of each row is kept, which is what IN lists, scalar
                // sub-SELECTs and parent ids use.
                values.add(reader.getRows().getRow(i).getCell(0).getValue());
            }
            subqueries.put(select, values);
        }
        return values;
    }

    private List<Object> subquery(QueryNode select) throws DataSourceException {
        try {
            return firstColumn((ListStatement) select);
        } catch (Exception e) {
            // Wraps any failure as a statement error, so value() and test() only throw
            // DataSourceException.
            throw ErrorFactory.wrap(e, ErrorCategory.STMT);
        }
    }

    private static boolean isCount(QueryColumn item) {
        return item instanceof FunctionExpression && item.getName().equalsIgnoreCase("count");
    }

    private static boolean isRowNumber(QueryColumn item) {
        return item instanceof FunctionExpression && item.getName().equalsIgnoreCase("row_number");
    }

    private static DataSourceException unsupported(ColumnExpression e) {
        return ErrorFactory.create("This expression is not supported: {0}", e instanceof QueryColumn ? ((QueryColumn) e).getName() : String.valueOf(e));
    }

    /** The value of a function of the select list on a row: ROW_NUMBER() (RowNumberColumn) or a formula (NULL when an argument is). */
    private Object function(FunctionExpression f, Object[] row) throws Exception {
        if (isRowNumber(f)) {
            // The number comes from the rowNumber field, which read() sets for each projected row.
            return new RowNumberColumn(f, new ArrayList<ColumnSpec>()).readValue(new IndexedRow(rowNumber), null);
        }
        Formula formula = FORMULAS.get(f.getName().toUpperCase());
        if (formula == null) {
            throw unsupported(f);
        }
        // Operands are evaluated left to right and passed as text; the first null operand returns
        // NULL without calling the formula, as in ASIN of a null column.
        String[] args = new String[f.getOperands().size()];
        for (int i = 0; i < args.length; i++) {
            Object v = value(f.getOperands().get(i), row);
            if (v == null) {
                return null;
            }
            args[i] = v.toString();
        }
        return formula.evaluate(args);
    }

    /** The script inputs the WHERE gives: each "name = 'value'" of its AND list. */
    private void inputsOf(ColumnExpression where, RsbItem input) throws DataSourceException {
        // Only AND chains are descended: a condition such as TableName = 'Users' AND x > 1 sets
        // the input TableName to Users, while OR branches and non-equalities set nothing.
        if (where instanceof AndExpression) {
            inputsOf(((AndExpression) where).getLeft(), input);
            inputsOf(((AndExpression) where).getRight(), input);
        } else if (where instanceof ComparisonExpression && ((ComparisonExpression) where).getOperator() == ComparisonOperator.EQUAL
                && ((ComparisonExpression) where).getLeft() instanceof ParseResult && ((ComparisonExpression) where).getRight() instanceof QueryItem
                && ((ComparisonExpression) where).getRight().hasValue()) {
            input.setValue(((ParseResult) ((ComparisonExpression) where).getLeft()).getName(), ((ComparisonExpression) where).getRight().getValue().toString(), false);
        }
    }

    private Object valueOrNull(ColumnExpression e, Object[] row) {
        try {
            // Used for ORDER BY keys, where an unresolvable expression sorts as null instead of
            // failing the statement.
            return value(e, row);
        } catch (DataSourceException unknown) {
            return null;
        }
    }

    /** The value of an operand on a row of the table: a column, a value or a select item's alias. */
    private Object value(ColumnExpression e, Object[] row) throws DataSourceException {
        if (e instanceof QueryItem) {
            SqlValue v = ((QueryItem) e).getValue();
            return v == null ? null : v.getObject();
        }
        if (e instanceof ParseResult) {
            String name = ((ParseResult) e).getName();
            // Table columns are checked before aliases, so an alias equal to a column name
            // resolves to the column's cell.
            for (int i = 0; i < tableColumns.length; i++) {
                if (ConfigUtil.namesEqual(tableColumns[i].getName(), name)) {
                    return row[i];
                }
            }
            for (QueryColumn item : items) {
                // An item is never matched against itself, which would recurse without end; for
                // SELECT a*2 AS d ... ORDER BY d, d evaluates a*2 on the row.
                if (item != e && ConfigUtil.namesEqual(item.getAlias(), name) && !item.getAlias().equals(item.getName())) {
                    return value(item, row);
                }
            }
            throw ErrorFactory.create("Unknown column '{0}'.", name);
        }
        if (e instanceof FunctionExpression) {
            try {
                return function((FunctionExpression) e, row);
            } catch (Exception failed) {
                throw ErrorFactory.wrap(failed, ErrorCategory.STMT);
            }
        }
        if (e instanceof QueryColumn && ((QueryColumn) e).getExpression() != null) {
            return value(((QueryColumn) e).getExpression(), row);
        }
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            // Both operands are wrapped as literals so evaluateBinary applies its own arithmetic
            // and conversion rules to the computed values.
            return BinaryExpression.evaluateBinary(b.getOperator(), new QueryItem(new Literal(value(b.getLeft(), row))).evaluateValue(),
                    new QueryItem(new Literal(value(b.getRight(), row))).evaluateValue()).getValue();
        }
        if (e instanceof WrappedSelect) {
            List<Object> values = subquery(((WrappedSelect) e).getSelect());
            // A scalar sub-SELECT yields its first value, or NULL when it returns no rows.
            return values.isEmpty() ? null : values.get(0);
        }
        if (e instanceof Condition || e instanceof ExpressionHolder) {
            return test(e, row);
        }
        throw unsupported(e);
    }

    /** The truth of a condition on a row: true, false or null (unknown). */
    private Boolean test(ColumnExpression e, Object[] row) throws DataSourceException {
        if (e instanceof NestedExpression) {
            return test(((NestedExpression) e).getInner(), row);
        }
        if (e instanceof UnaryExpression) {
            Boolean b = test(((UnaryExpression) e).getOperand(), row);
            return b == null ? null : !b;
        }
        if (e instanceof ExpressionHolder) {
            ExpressionHolder h = (ExpressionHolder) e;
            Boolean b;
            if (h.getRight() != null) {
                // BETWEEN becomes inner >= low AND inner <= high, so the AND rules below also
                // decide unknown results.
                b = test(new AndExpression(new ComparisonExpression(h.getInner(), ComparisonOperator.BIGGER_EQUAL, h.getLeft().getExpression()),
                        new ComparisonExpression(h.getInner(), ComparisonOperator.SMALLER_EQUAL, h.getRight().getExpression())), row);
            } else {
                ComparisonExpression like = (ComparisonExpression) h.getInner();
                Object v = value(like.getLeft(), row), pattern = value(like.getRight(), row), escape = value(h.getLeft().getExpression(), row);
                // LIKE with ESCAPE is unknown when the value, pattern or escape is null.
                b = v == null || pattern == null || escape == null ? null : LikeMatcher.matches(String.valueOf(v), String.valueOf(pattern), String.valueOf(escape));
            }
            // NOT BETWEEN and NOT LIKE flip only a known result; unknown stays unknown.
            return b == null || !h.isNegated() ? b : !b;
        }
        if (e instanceof LogicalCondition) {
            boolean and = e instanceof AndExpression;
            Boolean l = test(((LogicalCondition) e).getLeft(), row), r = test(((LogicalCondition) e).getRight(), row);
            // For AND a false operand decides false, for OR a true operand decides true; otherwise
            // either unknown gives null. So false AND null is false, while false OR null is null.
            if (l != null && l != and || r != null && r != and) {
                return !and;
            }
            return l == null || r == null ? null : and;
        }
        if (!(e instanceof ComparisonExpression)) {
            Object v = value(e, row);
            // Any other expression is evaluated as a value, and its text is read as a boolean,
            // with false as the fallback.
            return v == null ? null : ConfigUtil.parseBoolean(v.toString(), false);
        }
        ComparisonExpression c = (ComparisonExpression) e;
        Object left = value(c.getLeft(), row);
        switch (c.getOperator()) {
            case IS_NULL:
                // IS NULL and IS NOT NULL are never unknown.
                return left == null;
            case IS_NOT_NULL:
                return left != null;
            case IN:
                // Three-valued IN: 5 IN (5, NULL) is true, while 5 IN (1, NULL) is null, because a
                // null on either side makes the result unknown unless a match has been found.
                Boolean found = false;
                List<Object> values = c.getRight() instanceof WrappedSelect ? subquery(((WrappedSelect) c.getRight()).getSelect()) : new ArrayList<Object>();
                for (SqlExpression item : c.getRight() instanceof ExpressionList ? ((ExpressionList) c.getRight()).getItems() : new ObjectList<SqlExpression>()) {
                    values.add(value(item, row));
                }
                for (Object v : values) {
                    if (left != null && v != null && compare(left, v) == 0) {
                        found = true;
                    } else if ((left == null || v == null) && !Boolean.TRUE.equals(found)) {
                        found = null;
                    }
                }
                // NOT IN flips only a known result.
                return c instanceof FilterNode && ((FilterNode) c).isNegated() && found != null ? (Boolean) !found : found;
            default:
                Object right = value(c.getRight(), row);
                // Any other comparison with a null operand is unknown.
                if (left == null || right == null) {
                    return null;
                }
                if (c.getOperator() == ComparisonOperator.LIKE) {
                    return LikeMatcher.matches(String.valueOf(left), String.valueOf(right));
                }
                int cmp = compare(left, right);
                switch (c.getOperator()) {
                    case EQUAL: return cmp == 0;
                    case NOT_EQUAL: return cmp != 0;
                    case SMALLER: return cmp < 0;
                    case SMALLER_EQUAL: return cmp <= 0;
                    case BIGGER: return cmp > 0;
                    // Any operator not handled above is treated as >=.
                    default: return cmp >= 0;
                }
        }
    }

    /** Compares two values: as numbers, as timestamps or as text in any case; null first. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Null sorts before any value, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // If either value is a Date, both are converted to Timestamps; if conversion fails, they
        // fall through to the text comparison.
        if (a instanceof java.util.Date || b instanceof java.util.Date) {
            try {
                DefaultConverter c = new DefaultConverter();
                return ((java.sql.Timestamp) c.convert(a, java.sql.Types.TIMESTAMP, null, null)).compareTo((java.sql.Timestamp) c.convert(b, java.sql.Types.TIMESTAMP, null, null));
            } catch (Exception notADate) {
                // compared as text below
            }
        }
        String x = a.toString(), y = b.toString();
        // Values are compared as numbers only when one is a Number and both texts are plain
        // decimals: 10 against "9" gives 10 > 9, where text order would put "10" first; exponent
        // forms such as 1.0E10 are compared as text.
        if ((a instanceof Number || b instanceof Number) && x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")) {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        }
        return x.compareToIgnoreCase(y);
    }
}
