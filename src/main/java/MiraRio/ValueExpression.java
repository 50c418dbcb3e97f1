package MiraRio;

/**
 * An operand of a condition that is read as a value: a bound of BETWEEN, or the escape character of LIKE ... ESCAPE.
 */
public class ValueExpression extends SqlExpression {
    private ColumnExpression expression;

    public ValueExpression(ColumnExpression expression) {
        this.expression = expression;
    }

    public ColumnExpression getExpression() {
        return expression;
    }

    @Override
    public Object clone() {
        ValueExpression copy = (ValueExpression) super.clone();
        copy.expression = (ColumnExpression) expression.clone();
        return copy;
    }
}
