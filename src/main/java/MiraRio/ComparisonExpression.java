/*
 * A comparison node of a parsed SQL condition that holds its left and right operands and its
 * operator. It hands itself to a QueryVisitor through visitExpr and clones its operand trees
 * deeply.
 */
package MiraRio;

/**
 * left op right: =, <>, <, <=, >, >=, LIKE, IN (right is an ExpressionList or a WrappedSelect), IS [NOT] NULL (no right).
 */
public class ComparisonExpression extends SqlExpression implements Condition {
    /**
     * The operands are not final so that clone can replace them with copies.
     */
    private ColumnExpression left, right;
    private final ComparisonOperator operator;

    public ComparisonExpression(ColumnExpression left, ComparisonOperator operator, ColumnExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    /**
     * getLeft and getRight cast to SqlExpression; getLeftOperand and getRightOperand return the
     * same objects uncast.
     */
    public SqlExpression getLeft() {
        return (SqlExpression) left;
    }

    public SqlExpression getRight() {
        return (SqlExpression) right;
    }

    public ColumnExpression getLeftOperand() {
        return left;
    }

    public ColumnExpression getRightOperand() {
        return right;
    }

    /**
     * Constant only when the left side is present and constant and the right side is absent (IS
     * NULL, IS NOT NULL) or constant: 1 = 2 is constant, while a column compared to 2 is not.
     */
    @Override
    public boolean isConstant() {
        return getLeft() != null && getLeft().isConstant() && (getRight() == null || getRight().isConstant());
    }

    public void accept(QueryVisitor visitor) throws Exception {
        visitor.visitExpr(this);
    }

    /**
     * super.clone copies the fields shallowly and keeps the shared enum operator; the operands are
     * then cloned, so changing the copy's trees leaves the original untouched.
     */
    @Override
    public Object clone() {
        ComparisonExpression copy = (ComparisonExpression) super.clone();
        copy.left = left == null ? null : (ColumnExpression) left.clone();
        copy.right = right == null ? null : (ColumnExpression) right.clone();
        return copy;
    }
}
