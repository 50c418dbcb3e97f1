package MiraRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which parts of a SELECT of one table its source runs: the conditions of the WHERE's AND list that select
 * the source itself (column = value on a key getFilterSupport ranks Ultimate) and those that isSupported (together
 * only when their AND is), the ORDER BY when every item is, the LIMIT (with the OFFSET's rows) when the source runs the
 * whole WHERE and the order, a lone COUNT(*) when it runs the whole WHERE and the table's href needs no parent id.
 * The rest is marked unsupported and runs in the driver.
 * A provider's translator overrides the isSupported rules; the defaults here: a condition of columns of the table
 * and literals, an ORDER BY column whose other:supportsorderby is true, any LIMIT and COUNT.
 */
public class QueryTranslator {
    protected String defaultMode = "all";
    protected QueryOptions options = new QueryOptions();
    protected Table currentTable;
    protected Table source;
    protected ConnectionOptions settings;
    /**
     * Parts and exceptions the source can't take; cleared by initialize and handed to the plan.
     */
    private final List<Object> unsupported = new ArrayList<Object>();

    /** The table the query reads, with its columns. */
    public void setSettings(ConnectionOptions settings) {
        this.settings = settings;
    }

    protected void initialize() throws DataSourceException {
        unsupported.clear();
    }

    /** Plans the SELECT (a ListStatement over one table). */
    protected QueryPlan translate(QueryNode rootNode) {
        ListStatement select = (ListStatement) rootNode;
        try {
            // A failed initialize is recorded, not thrown; planning goes on.
            initialize();
        } catch (DataSourceException e) {
            unsupported.add(e);
        }
        currentTable = source = select.getMetadata();
        // The statement the source runs: the same single table.
        ListStatement target = new ListStatement((QueryContext) null);
        target.getTables().add(currentTable);
        List<ColumnExpression> keys = new ArrayList<ColumnExpression>(), pushed = new ArrayList<ColumnExpression>(), local = new ArrayList<ColumnExpression>();
        // Parentheses around an AND are flattened too; no WHERE gives an empty list.
        List<ColumnExpression> where = select.getWhere() == null ? new ArrayList<ColumnExpression>() : conjuncts(select.getWhere(), new ArrayList<ColumnExpression>());
        // Merged first, so the merged ranges are what gets classified below.
        boolean empty = merge(where);
        for (ColumnExpression c : where) {
            // Key conditions go to the source whatever isSupported says.
            if (isKey(c)) {
                keys.add(c);
            } else {
                (isSupported(c, ClauseScope.FILTER) && (pushed.isEmpty() || isSupported(new AndExpression(and(pushed), c), ClauseScope.FILTER)) ? pushed : local).add(c);
            }
        }
        // Key conditions first, then the others in WHERE order.
        keys.addAll(pushed);
        target.setWhere(keys.isEmpty() ? null : and(keys));
        // With options.orderBy on, an empty ORDER BY counts as pushed, which still lets the LIMIT
        // go.
        boolean orderPushed = options.orderBy;
        for (OrderByItem p : select.getOrderBy()) {
            orderPushed &= isSupported(p, ClauseScope.ORDER);
        }
        if (orderPushed) {
            target.setExtras((ObjectList<OrderByItem>) select.getOrderBy().clone());
        } else {
            markUnsupported(select.getOrderBy(), Clause.OrderBy);
        }
        // No local condition (the source would cut rows before the driver filters), the order
        // pushed (else the wrong first rows), and no COUNT (LIMIT is applied to the counted
        // result).
        boolean limitPushed = select.getLimit() != null && local.isEmpty() && orderPushed && options.limit && !isAggregate(select)
                && isSupportedLimit(limitOf(select));
        if (limitPushed) {
            // The OFFSET is not pushed; its rows are added to the limit instead.
            target.setLimit(limitOf(select));
        }
        // A '{' in TableHref marks an href that needs a parent id, so the count stays in the
        // driver.
        boolean countPushed = isCountOnly(select) && local.isEmpty() && options.count && isSupported(select.getColumns().get(0), ClauseScope.SELECT)
                && (settings == null || !ConfigUtil.contains(settings.getProperty("other:TableHref"), "{", false));
        if (countPushed) {
            // The source returns the count itself.
            target.getColumns().add(select.getColumns().get(0));
        } else {
            // Otherwise only the columns the driver still needs are fetched.
            for (String name : neededColumns(select, local)) {
                target.getColumns().add(name.equals("*") ? new WildcardColumn() : new ParseResult(name, null));
            }
        }
        // The local WHERE is null when the source runs all of it.
        return new QueryPlan(target, local.isEmpty() ? null : and(local), orderPushed, limitPushed, countPushed, unsupported, empty);
    }

    /**
     * Merges the conditions of the AND list on each column (ConditionMap): true when a column's range holds no value
     * (the WHERE gives no rows); else the conditions on a column that several of them limit to one range become that
     * range's (one or two) in the place of the first of them.
     */
    private static boolean merge(List<ColumnExpression> where) {
        ConditionMap map = null;
        for (ColumnExpression c : where) {
            // The ranges of all the conditions, intersected.
            map = merge(map, ranges(c), false);
        }
        // Counted before unsatisfiable columns are dropped, to spot any that were.
        int columns = map == null ? 0 : map.size();
        // Fewer columns, or none, means some column's range is empty, e.g. a > 5 AND a < 3: the
        // WHERE gives no rows.
        if (map != null && ((map = map.removeUnsatisfied(OptimizationMode.Optimized)) == null || map.size() < columns)) {
            return true;
        }
        for (ColumnRef column : map == null ? new ArrayList<ColumnRef>() : map.keySet()) {
            List<ColumnExpression> merged = new ArrayList<ColumnExpression>();
            for (ColumnExpression c : where) {
                // Only plain comparisons on this column are gathered; an OR that touches it stays
                // as it is.
                if (range(c) != null && ConfigUtil.namesEqual(((ParseResult) ((ComparisonExpression) c).getLeft()).getName(), column.getName())) {
                    merged.add(c);
                }
            }
            // E.g. a >= 1 AND a <= 5 AND a < 4 is one range, which becomes "a >= 1 AND a < 4"
            // where a >= 1 stood, the other two removed.
            if (merged.size() > 1 && map.get(column).size() == 1) {
                where.set(where.indexOf(merged.get(0)), condition((ParseResult) ((ComparisonExpression) merged.get(0)).getLeft(), map.get(column).iterator().next()));
                where.removeAll(merged.subList(1, merged.size()));
            }
        }
        // The list may now be shorter.
        return false;
    }

    /** The ranges of values a condition leaves to each column: AND intersects them, OR unites them; null: no column is limited. */
    static ConditionMap ranges(ColumnExpression e) {
        // Parentheses do not change the ranges.
        if (e instanceof NestedExpression) {
            return ranges(((NestedExpression) e).getInner());
        }
        PredicateGroup range = range(e);
        if (range != null) {
            ColumnRef column = range.iterator().next().getColumnRef();
            return new ConditionMap(column, new Expression(column, new ArrayList<PredicateGroup>(List.of(range))), RANGES);
        }
        // NOT, functions and other conditions limit no column.
        if (!(e instanceof LogicalCondition)) {
            return null;
        }
        // Any LogicalCondition other than an AND is an OR.
        return merge(ranges(((LogicalCondition) e).getLeft()), ranges(((LogicalCondition) e).getRight()), !(e instanceof AndExpression));
    }

    /** The ranges of left AND right (or: OR); null: no column is limited. */
    private static ConditionMap merge(ConditionMap left, ConditionMap right, boolean or) {
        try {
            // If either side of an OR limits nothing, neither does the OR.
            return or ? (left == null || right == null ? null : left.union(right, OptimizationMode.Optimized, null))
                    : left == null ? right : left.intersect(right, OptimizationMode.Optimized, null);
        } catch (Exception e) {
            // Checked exceptions are wrapped so the recursion can stay unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * One context shared by every range.
     */
    private static final ExpressionContext RANGES = new ExpressionContext();

    /** The range of "column op value" (=, <, <=, >, >=); null for another condition. */
    private static PredicateGroup range(ColumnExpression e) {
        ComparisonExpression c = e instanceof ComparisonExpression ? (ComparisonExpression) e : null;
        // Needs a column on the left and a non-NULL value on the right; relies on =, <, <=, > and
        // >= being declared up to BIGGER_EQUAL, with NOT_EQUAL among them and excluded.
        if (c == null || !(c.getLeft() instanceof ParseResult) || !(c.getRight() instanceof QueryItem) || !c.getRight().hasValue()
                || c.getOperator().ordinal() > ComparisonOperator.BIGGER_EQUAL.ordinal() || c.getOperator() == ComparisonOperator.NOT_EQUAL) {
            return null;
        }
        ParseResult column = (ParseResult) c.getLeft();
        // < and > give strict bounds.
        PredicateGroup.Term bound = new PredicateGroup.Term(new ColumnRef(column.getTable() == null ? null : column.getTable().getName(), column.getName()),
                c.getRight().getValue().getObject(), c.getOperator() == ComparisonOperator.SMALLER || c.getOperator() == ComparisonOperator.BIGGER);
        boolean lower = c.getOperator() == ComparisonOperator.BIGGER || c.getOperator() == ComparisonOperator.BIGGER_EQUAL;
        // = gives the same bound on both sides: a = 3 is [3, 3]; a > 3 has a strict lower 3 and no
        // upper.
        return new PredicateGroup(lower || c.getOperator() == ComparisonOperator.EQUAL ? bound : null, lower ? null : bound);
    }

    /** The conditions of a range on the column: column = value, or its bounds ANDed. */
    private static ColumnExpression condition(ParseResult column, PredicateGroup range) {
        PredicateGroup.Term lower = range.getLower(), upper = range.getUpper();
        // Equal, inclusive bounds are written back as column = value.
        if (lower != null && upper != null && !lower.isStrict() && !upper.isStrict() && TableReader.compare(lower.getValue(), upper.getValue()) == 0) {
            return new ComparisonExpression(column, ComparisonOperator.EQUAL, new QueryItem(new Literal(lower.getValue())));
        }
        ColumnExpression low = lower == null ? null : new ComparisonExpression(column, lower.isStrict() ? ComparisonOperator.BIGGER : ComparisonOperator.BIGGER_EQUAL, new QueryItem(new Literal(lower.getValue())));
        ColumnExpression high = upper == null ? null : new ComparisonExpression(column, upper.isStrict() ? ComparisonOperator.SMALLER : ComparisonOperator.SMALLER_EQUAL, new QueryItem(new Literal(upper.getValue())));
        // One side alone, or both ANDed as a range.
        return low == null ? high : high == null ? low : new AndExpression(low, high);
    }

    /** column = value on a key that selects the source itself (getFilterSupport: Ultimate), such as a child table's parent id. */
    private boolean isKey(ColumnExpression c) {
        try {
            // By default getFilterSupport answers None, so nothing is a key unless a subclass says
            // so; it must return a FilterSupport.
            return c instanceof ComparisonExpression && ((ComparisonExpression) c).getOperator() == ComparisonOperator.EQUAL
                    && ((ComparisonExpression) c).getLeft() instanceof ParseResult && ((ComparisonExpression) c).getRight() instanceof QueryItem
                    && ((FilterSupport) getFilterSupport((ComparisonExpression) c, source, ((ParseResult) ((ComparisonExpression) c).getLeft()).getName()))
                    .getLevel() == FilterSupport.Level.Ultimate;
        } catch (DataSourceException e) {
            // A failed check means not a key.
            return false;
        }
    }

    /** LIMIT n OFFSET m needs the first n + m rows of the source. */
    private static ColumnExpression limitOf(ListStatement select) {
        // No OFFSET counts as 0.
        int offset = select.getOffset() == null ? 0 : select.getOffset().getLiteral().intValue(0);
        // LIMIT 10 OFFSET 5 asks the source for 15 rows; with no offset the original item is kept.
        return offset == 0 ? select.getLimit() : new QueryItem(new Literal(String.valueOf(select.getLimit().getLiteral().intValue(0) + offset)));
    }

    /** The select list is COUNT(*) alone. */
    static boolean isCountOnly(ListStatement select) {
        // COUNT(*) only, in any case; COUNT(col) or a second item does not qualify.
        return select.getColumns().size() == 1 && select.getColumns().get(0) instanceof FunctionExpression
                && select.getColumns().get(0).getName().equalsIgnoreCase("count")
                && ((FunctionExpression) select.getColumns().get(0)).getOperands().size() == 1
                && ((FunctionExpression) select.getColumns().get(0)).getOperands().get(0) instanceof WildcardColumn;
    }

    static boolean isAggregate(ListStatement select) {
        for (QueryColumn c : select.getColumns()) {
            // COUNT is the only function treated as an aggregate here.
            if (c instanceof FunctionExpression && c.getName().equalsIgnoreCase("count")) {
                return true;
            }
        }
        return false;
    }

    /** The columns the driver needs from the source: those of the select list, of the local WHERE and of the order. */
    private List<String> neededColumns(ListStatement select, List<ColumnExpression> local) {
        List<String> names = new ArrayList<String>(), needed = new ArrayList<String>();
        select.getColumns().forEach(c -> columnNames(c, names));
        local.forEach(c -> columnNames(c, names));
        select.getOrderBy().forEach(p -> columnNames(p.getExpression(), names));
        for (String name : names) {
            // Without settings only "*" survives; names the table doesn't know are dropped.
            Column c = name.equals("*") || settings == null ? null : settings.getColumn(name);
            // Deduplicated by the table's own column name, so two spellings of one column are
            // fetched once.
            if (name.equals("*") || c != null && !needed.contains(c.getName())) {
                needed.add(name.equals("*") ? name : c.getName());
            }
        }
        // A "*" anywhere makes every other name redundant.
        return needed.contains("*") ? List.of("*") : needed;
    }

    /** Adds the names of the columns the expression reads ("*" for *). */
    static void columnNames(ColumnExpression e, List<String> names) {
        if (e instanceof WildcardColumn) {
            names.add("*");
        } else if (e instanceof ParseResult) {
            names.add(((ParseResult) e).getName());
        } else if (e instanceof FunctionExpression) {
            for (SqlExpression o : ((FunctionExpression) e).getOperands()) {
                // The * of COUNT(*) asks for no columns.
                if (!(o instanceof WildcardColumn)) {
                    columnNames(o, names);
                }
            }
        } else if (e instanceof ComparisonExpression) {
            columnNames(((ComparisonExpression) e).getLeft(), names);
            columnNames(((ComparisonExpression) e).getRight(), names);
        } else if (e instanceof LogicalCondition) {
            columnNames(((LogicalCondition) e).getLeft(), names);
            columnNames(((LogicalCondition) e).getRight(), names);
        } else if (e instanceof UnaryExpression) {
            columnNames(((UnaryExpression) e).getOperand(), names);
        } else if (e instanceof NestedExpression) {
            columnNames(((NestedExpression) e).getInner(), names);
        } else if (e instanceof ExpressionList) {
            ((ExpressionList) e).getItems().forEach(i -> columnNames(i, names));
        } else if (e instanceof BinaryExpression) {
            columnNames(((BinaryExpression) e).getLeft(), names);
            columnNames(((BinaryExpression) e).getRight(), names);
        } else if (e instanceof ExpressionHolder) {
            columnNames(((ExpressionHolder) e).getInner(), names);
            columnNames(((ExpressionHolder) e).getLeft(), names);
            // A null part adds nothing, as no branch matches it.
            columnNames(((ExpressionHolder) e).getRight(), names);
        } else if (e instanceof ValueExpression) {
            columnNames(((ValueExpression) e).getExpression(), names);
        } else if (e instanceof QueryColumn) {
            // Last, because the subclasses of QueryColumn tested above must match first.
            columnNames(((QueryColumn) e).getExpression(), names);
        }
    }

    private static List<ColumnExpression> conjuncts(ColumnExpression e, List<ColumnExpression> list) {
        if (e instanceof AndExpression) {
            conjuncts(((AndExpression) e).getLeft(), list);
            conjuncts(((AndExpression) e).getRight(), list);
        } else if (e instanceof NestedExpression && ((NestedExpression) e).getInner() instanceof AndExpression) {
            conjuncts(((NestedExpression) e).getInner(), list);
        } else {
            list.add(e);
        }
        return list;
    }

    private static ColumnExpression and(List<ColumnExpression> list) {
        // The list must not be empty; [a, b, c] gives (a AND b) AND c.
        ColumnExpression e = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            e = new AndExpression(e, list.get(i));
        }
        return e;
    }

    /** An ORDER BY item on a column whose other:supportsorderby is true. */
    protected boolean isSupported(OrderByItem orderByItem, ClauseScope scope) {
        // Only a bare column can be pushed; an expression never is by default.
        Column c = orderByItem.getExpression() instanceof ParseResult && settings != null
                ? settings.getColumn(((ParseResult) orderByItem.getExpression()).getName()) : null;
        // A missing property counts as false.
        return c != null && ConfigUtil.parseBoolean(c.getProperty("other:supportsorderby"), false);
    }

    /** The source runs a condition (OR, NOT, parentheses) when it runs each of its parts. */
    protected boolean isSupported(ColumnExpression columnExpression, ClauseScope scope) {
        // A probe of a combined AND walks the parts again, so one part can be marked more than
        // once.
        if (columnExpression instanceof LogicalCondition) {
            return isSupported(((LogicalCondition) columnExpression).getLeft(), scope) && isSupported(((LogicalCondition) columnExpression).getRight(), scope);
        }
        if (columnExpression instanceof UnaryExpression) {
            return isSupported(((UnaryExpression) columnExpression).getOperand(), scope);
        }
        if (columnExpression instanceof NestedExpression) {
            return isSupported(((NestedExpression) columnExpression).getInner(), scope);
        }
        // By default every leaf condition is marked and refused, so only key conditions reach the
        // source.
        markUnsupported(columnExpression, Clause.Where);
        return false;
    }

    protected boolean isSupported(QueryColumn queryColumn, ClauseScope scope) {
        // Select items are always accepted by default.
        return true;
    }

    protected boolean isSupportedLimit(ColumnExpression columnExpression) {
        return true;
    }

    /** How the source supports a condition on the column of this name of the table: by default not as a key. */
    protected Object getFilterSupport(ComparisonExpression condition, Table table, String columnName) throws DataSourceException {
        // Level None: the condition never counts as a key.
        return new FilterSupport(FilterSupport.Level.None, -1);
    }

    protected void markUnsupported(Object part, Clause clause) {
        // The clause is not kept by default; both overloads add to the same list.
        unsupported.add(part);
    }

    protected void markUnsupported(Object part) {
        unsupported.add(part);
    }
}
