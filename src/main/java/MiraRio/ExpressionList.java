/*
 * Holds the operand expressions of an IN list. The parser adds them one by one through addChild,
 * in text order.
 */
package MiraRio;

/**
 * The list of values of IN (a, b, ...).
 */
public class ExpressionList extends SqlExpression {
    private ObjectList<SqlExpression> items = new ObjectList<SqlExpression>();

    public ObjectList<SqlExpression> getItems() {
        return items;
    }

    @Override
    protected void addChild(SqlExpression child) {
        items.add(child);
    }

    @Override
    public Object clone() {
        ExpressionList copy = (ExpressionList) super.clone();
        // The copy gets its own item list, so a later change to one list leaves the other as it
        // is.
        copy.items = (ObjectList<SqlExpression>) items.clone();
        return copy;
    }
}
