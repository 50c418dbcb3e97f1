package MiraRio;

/**
 * A value in a statement: a literal, or a variable such as the parameter marker "?n" (the n-th "?"),
 * whose value is bound before the statement runs.
 */
public class QueryItem extends ColumnExpression {
    private String name;
    private Literal literal;
    private Object value;

    public QueryItem(String name) {
        this.name = name;
    }

    public QueryItem(Literal literal) {
        this.literal = literal;
    }

    public String getName() {
        return name;
    }

    public QueryItem withName(String name) {
        QueryItem copy = (QueryItem) clone();
        copy.name = name;
        return copy;
    }

    public boolean isParameterMarker() {
        return name != null && name.startsWith("?");
    }

    public boolean isVariable() {
        return literal == null;
    }

    public boolean isConstant() {
        return literal != null;
    }

    public Object getValue() {
        return literal != null ? literal.getValue() : value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
