/*
 * Boolean-typed, never-literal SQL expression holding an inner expression, a left value, an
 * optional right value and a negation flag, all fixed at construction.
 */
package MiraRio;

public final class ExpressionHolder
	extends SqlExpression
{
	private final boolean negated;
	private final ValueExpression left;
	private final ValueExpression right;
	private final SqlExpression inner;

	public ExpressionHolder(boolean negated, SqlExpression inner, ValueExpression left, ValueExpression right)
	{
		this.negated = negated;
		this.inner = inner;
		this.left = left;
		this.right = right;
	}

	public boolean isLiteral()
	{
		return false;
	}

	public DataType getDataType()
	{
		return DataType.booleanType();
	}

	@Override
	public Object clone()
	{
		// Deep copy: inner and left are cloned unconditionally, so both must be non-null here,
		// while a null right stays null in the copy.
		return new ExpressionHolder(negated, (SqlExpression)inner.clone(), (ValueExpression)left.clone(), right == null ? null : (ValueExpression)right.clone());
	}

	protected void copyState(SqlExpression inner) {}

	public boolean isNegated()
	{
		return negated;
	}

	public ValueExpression getRight()
	{
		return right;
	}

	public ValueExpression getLeft()
	{
		return left;
	}

	public SqlExpression getInner()
	{
		return inner;
	}
}
