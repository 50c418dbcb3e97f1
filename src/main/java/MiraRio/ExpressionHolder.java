package MiraRio;

public final class ExpressionHolder
	extends SqlExpression
{
	private final boolean negated;
	private final ValueExpression left;
	private final ValueExpression right;
	private final SqlExpression inner;

	public ExpressionHolder(boolean _distinct, SqlExpression _inner, ValueExpression _left, ValueExpression _right)
	{
		negated = _distinct;
		inner = _inner;
		left = _left;
		right = _right;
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
		return new ExpressionHolder(negated, (SqlExpression)inner.clone(), (ValueExpression)left.clone(), right == null ? null : (ValueExpression)right.clone());
	}

	protected void copyState(SqlExpression _inner) {}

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
