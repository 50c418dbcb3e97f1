/*
 * Parses a procedure call into its table and two parallel lists. items holds the argument values,
 * and parameterColumns holds one column per argument, whose name is the argument name and whose
 * value is the same item. Both lists are filled in step, so index i of each refers to the same
 * argument. copyFrom rebuilds the columns over the copied items to keep that pairing.
 */
package MiraRio;

/**
 * EXEC[UTE] name [arg, ...], each arg "name = value" or a positional value: the procedure, its arguments
 * as named columns (name empty when positional) and their values as the items.
 */
public class ExecStatement extends Statement2 {
    /**
     * One entry per argument, in argument order, each paired with the item at the same index.
     */
    private ObjectList<QueryColumn> parameterColumns = new ObjectList<QueryColumn>();

    public ExecStatement(StringInput input, QueryContext context) throws Exception {
        super(context);
        // EXECUTE is accepted as is; otherwise the current token has to be EXEC.
        if (!input.peek().isKeyword("EXECUTE")) {
            input.expectCurrent("EXEC");
        }
        // Moves from the keyword to the procedure name.
        input.nextToken();
        table = ExpressionParser.parseTable(input);
        while (!input.peek().isEnd()) {
            // Commas go between arguments, never before the first one.
            if (!items.isEmpty()) {
                input.expectToken(",");
            }
            Token first = input.peek();
            input.nextToken();
            String name = "";
            QueryItem value;
            // "name =" is recognized only after an identifier or variable token. For example, EXEC
            // p a = 1, 'x' gives the columns "a" and "" with the values 1 and 'x'.
            if (input.peek().isKeyword("=") && (first.isIdentifier() || first.type == Token.VARIABLE)) {
                name = first.text;
                input.nextToken();
                value = ExpressionParser.parseValue(input);
            } else {
                // The first token, already consumed, is itself the positional value.
                value = ExpressionParser.toValue(input, first);
            }
            items.add(value);
            parameterColumns.add(new ParseResult(name, value));
        }
    }

    public ObjectList<QueryColumn> getParameterColumns() {
        return parameterColumns;
    }

    @Override
    protected void copyFrom(Statement2 source) {
        super.copyFrom(source);
        parameterColumns = new ObjectList<QueryColumn>();
        for (QueryColumn c : ((ExecStatement) source).parameterColumns) {
            // Each column is rebuilt over the copied item at its own index, so the copy no longer
            // points at the source's values.
            parameterColumns.add(new ParseResult(c.getName(), items.get(parameterColumns.size())));
        }
    }
}
