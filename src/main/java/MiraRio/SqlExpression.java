package MiraRio;

/**
 * An expression node of a statement (a column, a value, a function, a condition): what the parser builds.
 * A node without a constant value evaluates to SQL NULL.
 */
public abstract class SqlExpression extends ColumnExpression {
    public boolean isConstant() {
        return false;
    }

    /**
     * A node without a constant value gives SQL NULL.
     */
    public ExpressionValue evaluateValue() {
        return ExpressionValue.nullValue();
    }

    /** Adds a child node; nodes without children ignore it. */
    protected void addChild(SqlExpression child) {
    }

    /**
     * Paired with getValue: no value here, and getValue returns null.
     */
    public boolean hasValue() {
        return false;
    }

    public SqlValue getValue() {
        return null;
    }
}
