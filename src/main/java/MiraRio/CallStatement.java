/*
 * Parses CALL name or CALL name(v1, v2, ...) into the statement's table and item list, keeping the
 * table's name as the procedure name. The setters let code build the statement without parsing.
 */
package MiraRio;

/**
 * CALL name [( value, ... )]: the procedure and its arguments in the order of its parameters.
 */
public class CallStatement extends Statement2 {
    private String procedureName;

    public CallStatement(QueryContext context) {
        super(context);
    }

    public CallStatement(StringInput input, QueryContext context) throws Exception {
        super(context);
        input.expectToken("CALL");
        table = ExpressionParser.parseTable(input);
        procedureName = table.getName();
        if (input.peek().isKeyword("(")) {
            input.nextToken();
            // A comma is required before every value except the first, so CALL p() gives no items
            // and CALL p(1 2) fails.
            while (!input.peek().isKeyword(")")) {
                if (!items.isEmpty()) {
                    input.expectToken(",");
                }
                items.add(ExpressionParser.parseValue(input));
            }
            input.nextToken();
        }
        // Any token left after the call, such as a stray word, is rejected.
        if (!input.peek().isEnd()) {
            throw ExpressionParser.unexpected(input, input.peek());
        }
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public void setItems(ObjectList items) {
        this.items = items;
    }
}
