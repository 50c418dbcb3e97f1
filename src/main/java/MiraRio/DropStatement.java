package MiraRio;

/**
 * DROP statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class DropStatement extends Statement2 {
    public DropStatement(QueryContext context) {
        super(context);
    }
}
