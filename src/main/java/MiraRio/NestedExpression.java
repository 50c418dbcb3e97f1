/*
 * Wraps one operand expression as a parenthesized condition; clone swaps in a clone of that
 * operand.
 */
package MiraRio;

/**
 * ( inner ): a condition in parentheses.
 */
public class NestedExpression extends SqlExpression implements Condition {
    private ColumnExpression inner;

    public NestedExpression(ColumnExpression inner) {
        this.inner = inner;
    }

    public ColumnExpression getInner() {
        return inner;
    }

    @Override
    public Object clone() {
        NestedExpression copy = (NestedExpression) super.clone();
        // A null inner makes clone throw NullPointerException.
        copy.inner = (ColumnExpression) inner.clone();
        return copy;
    }
}
