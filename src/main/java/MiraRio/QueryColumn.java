package MiraRio;

/**
 * A named expression of a statement, such as the argument "GroupId='g1'" of EXEC.
 */
public class QueryColumn extends ColumnExpression {
    private final String name;
    private ColumnExpression expression;

    public QueryColumn(String name, ColumnExpression expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public ColumnExpression getExpression() {
        return expression;
    }

    @Override
    public Object clone() {
        QueryColumn copy = (QueryColumn) super.clone();
        copy.expression = expression == null ? null : (ColumnExpression) expression.clone();
        return copy;
    }
}
