package MiraRio;

/**
 * USE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class UseStatement extends Statement2 {
    public UseStatement(QueryContext context) {
        super(context);
    }
}
