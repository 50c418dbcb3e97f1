/*
 * Holds a logical condition as an operator string and two operand expressions; clone gives the
 * copy clones of both operands in place of the originals.
 */
package MiraRio;

/**
 * left OR right (AND is the AndExpression).
 */
public class LogicalCondition extends SqlExpression implements Condition {
    private final String operator;
    private ColumnExpression left, right;

    public LogicalCondition(String operator, ColumnExpression left, ColumnExpression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public String getOperator() {
        return operator;
    }

    public ColumnExpression getLeft() {
        return left;
    }

    public ColumnExpression getRight() {
        return right;
    }

    @Override
    public Object clone() {
        LogicalCondition copy = (LogicalCondition) super.clone();
        // Each operand is swapped for its own clone after the shallow super.clone, so the copy
        // does not hold this condition's operand objects; a null operand makes clone throw
        // NullPointerException.
        copy.left = (ColumnExpression) left.clone();
        copy.right = (ColumnExpression) right.clone();
        return copy;
    }
}
