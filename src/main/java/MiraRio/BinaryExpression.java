/*
 * Represents a binary arithmetic, bitwise or concatenation node in a SQL expression tree, and
 * folds it to a value when both operands are constant. evaluateValue checks isConstant, evaluates
 * each child and hands both results to the static evaluateBinary. evaluateBinary propagates NULL,
 * concatenates strings and otherwise computes in double arithmetic. The operator and children are
 * fixed at construction.
 */
package MiraRio;

public final class BinaryExpression extends SqlExpression
{
	private final ArithmeticOperator operator;
	private final SqlExpression left;
	private final SqlExpression right;
	
	public BinaryExpression(final ArithmeticOperator operator, final SqlExpression left, final SqlExpression right) {
		this.operator = operator;
        this.left = left;
        this.right = right;
	}
	
	public ArithmeticOperator getOperator() {
        return this.operator;
    }
	
	/**
	 * Returns null for any operator other than the seven listed.
	 */
	public String getOperatorSymbol() {
        if (ArithmeticOperator.PLUS == this.operator) {
            return "+";
        }
        if (ArithmeticOperator.MINUS == this.operator) {
            return "-";
        }
        if (ArithmeticOperator.MULTIPLY == this.operator) {
            return "*";
        }
        if (ArithmeticOperator.DIVIDE == this.operator) {
            return "/";
        }
        if (ArithmeticOperator.MODULUS == this.operator) {
            return "%";
        }
        if (ArithmeticOperator.CONCAT == this.operator) {
            return "||";
        }
        if (ArithmeticOperator.BitwiseAND == this.operator) {
            return "&";
        }
        return null;
    }
	
	@Override
    public boolean isConstant() {
        // A missing operand makes the node non-constant, which also keeps evaluateValue from
        // evaluating a null child.
        return (this.left == null || this.right == null) ? false : (this.left.isConstant() && this.right.isConstant());
    }
	
	public static ExpressionValue evaluateBinary(final ArithmeticOperator operator, final ExpressionValue left, final ExpressionValue right) {
        // A NULL on either side yields NULL before the operator is looked at, even for CONCAT.
        if (left == null || ValueType.NULL == left.getType()) {
            return ExpressionValue.nullValue();
        }
        if (right == null || ValueType.NULL == right.getType()) {
            return ExpressionValue.nullValue();
        }
        final String leftData = left.asString(null);
        final String rightData = right.asString(null);
        if (ArithmeticOperator.CONCAT == operator) {
            return new ExpressionValue(ValueType.STRING, leftData + rightData);
        }
        // PLUS concatenates only when both sides are STRING, so 'a' + 'b' gives "ab" while 1 + '2'
        // takes the numeric path and gives 3.0.
        if (ArithmeticOperator.PLUS == operator && left.getType() == ValueType.STRING && right.getType() == ValueType.STRING) {
            return new ExpressionValue(ValueType.STRING, leftData + rightData);
        }
        // If parsing throws, the operand keeps this 0.0.
        double dLeft = 0.0;
        try {
            dLeft = ConfigUtil.parseDouble(leftData, 0.0);
        }
        catch (Exception ex) {}
        double dRight = 0.0;
        try {
            dRight = ConfigUtil.parseDouble(rightData, 0.0);
        }
        catch (Exception ex2) {}
        double dRet = 0.0;
        if (ArithmeticOperator.PLUS == operator) {
            dRet = dLeft + dRight;
        }
        else if (ArithmeticOperator.MINUS == operator) {
            dRet = dLeft - dRight;
        }
        else if (ArithmeticOperator.MODULUS == operator) {
            // Java floating-point remainder: 7 % 3 gives 1.0, and a zero divisor yields NaN
            // instead of throwing as DIVIDE does.
            dRet = dLeft % dRight;
        }
        else if (ArithmeticOperator.MULTIPLY == operator) {
            dRet = dLeft * dRight;
        }
        else if (ArithmeticOperator.DIVIDE == operator) {
            if (dRight == 0.0) {
                throw new RuntimeException(Messages.get("Divide by zero."));
            }
            dRet = dLeft / dRight;
        }
        else if (ArithmeticOperator.BitwiseAND == operator) {
            // Operands are truncated to long first, so 6.9 & 3 becomes 6 & 3 = 2, returned as 2.0.
            dRet = (long)dLeft & (long)dRight;
        }
        // Every numeric result, BitwiseAND included, comes back as a DOUBLE value.
        return new ExpressionValue(java.sql.Types.DOUBLE, Double.valueOf(dRet), null);
    }
	
	@Override
    public ExpressionValue evaluateValue() {
        if (this.isConstant()) {
            return evaluateBinary(this.operator, this.left.evaluateValue(), this.right.evaluateValue());
        }
        // A node with a non-constant or missing operand is not folded and evaluates to the null
        // value.
        return ExpressionValue.nullValue();
    }
	
	
	public SqlExpression getLeft() {
        return this.left;
    }
	
	public SqlExpression getRight() {
        return this.right;
    }
	
	@Override
	public Object clone() {
        // The copy shares the same child instances; only the node itself is new.
        return new BinaryExpression(this.operator, this.left, this.right);
    }
	
	/**
	 * Does nothing, since operands are set only by the constructor.
	 */
	@Override
    protected void addChild(final SqlExpression child) {
    }
}
