package MiraRio;

/**
 * A statement that returns rows (SELECT). The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public abstract class QueryNode extends Statement2 {
    protected QueryNode(QueryContext context) {
        super(context);
    }
}
