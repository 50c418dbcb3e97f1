package MiraRio;

/**
 * A column as the parser read it; the name is empty for a positional EXEC argument.
 */
public class ParseResult extends QueryColumn {
    public ParseResult(String name, ColumnExpression expression) {
        super(name, expression);
    }
}
