package MiraRio;

/**
 * A value in a statement: a literal, or a variable such as the parameter marker "?n" (the n-th "?"),
 * whose value is bound before the statement runs.
 */
public class QueryItem extends SqlExpression {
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
        // The literal and any bound value go along with the copy; only the name changes.
        QueryItem copy = (QueryItem) clone();
        copy.name = name;
        return copy;
    }

    public boolean isParameterMarker() {
        // Parameter markers are named "?n".
        return name != null && name.startsWith("?");
    }

    public boolean isVariable() {
        // Any item without a literal is a variable, named ones and parameter markers alike.
        return literal == null;
    }

    @Override
    public boolean isConstant() {
        return literal != null;
    }

    @Override
    public Literal getLiteral() {
        // A variable answers with a literal of its bound value, which may be null.
        return literal != null ? literal : new Literal(value);
    }

    @Override
    public boolean hasValue() {
        return getValue() != null;
    }

    /** The value: the literal's, else the bound one; null for SQL NULL. */
    @Override
    public SqlValue getValue() {
        Object v = literal != null ? literal.getValue() : value;
        // Null means SQL NULL, so hasValue is false for it.
        return v == null ? null : new SqlValue(v);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public ExpressionValue evaluateValue() {
        SqlValue v = getValue();
        // Strings evaluate as STRING; every other value is typed DOUBLE, so a bound Integer 5
        // becomes a DOUBLE-typed 5.
        return v == null ? ExpressionValue.nullValue() : v.getObject() instanceof String ? new ExpressionValue(ValueType.STRING, (String) v.getObject())
                : new ExpressionValue(java.sql.Types.DOUBLE, v.getObject(), null);
    }
}
