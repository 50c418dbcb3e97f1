package MiraRio;

/**
 * A part of a SQL expression: a value, a column or a condition; itself, the expression of a table's column.
 */
public class ColumnExpression implements DeepCloneable, Cloneable {
    /** The table's column this expression stands for; null for another expression. */
    protected Column column;

    protected ColumnExpression() {
    }

    public ColumnExpression(Column column) {
        this.column = column;
    }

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
