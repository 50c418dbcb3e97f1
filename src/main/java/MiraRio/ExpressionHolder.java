package MiraRio;

public final class ExpressionHolder
	extends Row2
{
	private final boolean distinct;
	private final ValueExpression left;
	private final ValueExpression right;
	private final Row2 inner;

	public ExpressionHolder(boolean _distinct, Row2 _inner, ValueExpression _left, ValueExpression _right)
	{
		distinct = _distinct;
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
		return new ExpressionHolder(distinct, (Row2)inner.clone(), (ValueExpression)left.clone(), right == null ? null : (ValueExpression)right.clone());
	}

	protected void copyState(Row2 _inner) {}

	public boolean isFlagged()
	{
		return distinct;
	}

	public ValueExpression getRight()
	{
		return right;
	}

	public ValueExpression getLeft()
	{
		return left;
	}

	public Row2 getInner()
	{
		return inner;
	}
}
