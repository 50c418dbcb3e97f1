package MiraRio;

import java.util.ArrayList;
import java.util.List;

/**
 * What a QueryTranslator decided for a SELECT: the query the source runs (its select list, the WHERE, ORDER BY,
 * LIMIT and COUNT(*) it supports) and the WHERE the driver evaluates on the rows that come back, with the parts the
 * source doesn't run.
 */
public class QueryPlan {
    private final ListStatement source;
    private final ColumnExpression localWhere;
    private final boolean orderPushed, limitPushed, countPushed, empty;
    private final List<Object> unsupported;

    public QueryPlan(ListStatement source, ColumnExpression localWhere, boolean orderPushed, boolean limitPushed,
            boolean countPushed, List<Object> unsupported, boolean empty) {
        this.source = source;
        this.localWhere = localWhere;
        this.orderPushed = orderPushed;
        this.limitPushed = limitPushed;
        this.countPushed = countPushed;
        this.unsupported = new ArrayList<Object>(unsupported);
        this.empty = empty;
    }

    /** The WHERE can't hold (a column's conditions leave it no value): the query has no rows, and the source isn't asked. */
    public boolean isEmpty() {
        return empty;
    }

    /** The SELECT the source runs. */
    public ListStatement getSource() {
        return source;
    }

    /** The conditions the driver evaluates; null when the source runs the whole WHERE. */
    public ColumnExpression getLocalWhere() {
        return localWhere;
    }

    public boolean isOrderPushed() {
        return orderPushed;
    }

    public boolean isLimitPushed() {
        return limitPushed;
    }

    public boolean isCountPushed() {
        return countPushed;
    }

    public List<Object> getUnsupported() {
        return unsupported;
    }
}
