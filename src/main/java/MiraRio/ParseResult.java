package MiraRio;

/**
 * A column as the parser read it ([table.]name); the name is empty for a positional EXEC argument.
 */
public class ParseResult extends QueryColumn {
    public ParseResult(String name) {
        this(name, null);
    }

    public ParseResult(String name, ColumnExpression expression) {
        super(name, expression);
    }

    /** The name as it was written, with its table when it has one. */
    public String getText() {
        return getTable() == null ? getName() : getTable().getName() + "." + getName();
    }
}
