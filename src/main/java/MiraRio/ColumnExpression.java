package MiraRio;

/**
 * A part of a SQL expression: a value, a column or a condition.
 */
public abstract class ColumnExpression implements DeepCloneable, Cloneable {
    /** The constant this expression is, null when it is not one. */
    public Literal getLiteral() {
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
