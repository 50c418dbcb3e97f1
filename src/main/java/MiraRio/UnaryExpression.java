/*
 * A NOT condition over one column expression; clone also clones the operand, so a copy and its
 * source never share it.
 */
package MiraRio;

/**
 * NOT operand.
 */
public class UnaryExpression extends SqlExpression implements Condition {
    private ColumnExpression operand;

    public UnaryExpression(ColumnExpression operand) {
        this.operand = operand;
    }

    public ColumnExpression getOperand() {
        return operand;
    }

    @Override
    public Object clone() {
        UnaryExpression copy = (UnaryExpression) super.clone();
        copy.operand = (ColumnExpression) operand.clone();
        return copy;
    }
}
