/*
 * Pairs an ORDER BY expression with its fixed direction; clone builds a new item from a clone of
 * that expression.
 */
package MiraRio;

/**
 * An ORDER BY item of a SELECT: its expression and its direction.
 */
public class OrderByItem implements DeepCloneable, Cloneable {
    private ColumnExpression expression;
    private final boolean descending;

    public OrderByItem(ColumnExpression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public ColumnExpression getExpression() {
        return expression;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public Object clone() {
        // The direction is copied and the expression is cloned; a null expression makes clone
        // throw NullPointerException.
        return new OrderByItem((ColumnExpression) expression.clone(), descending);
    }
}
