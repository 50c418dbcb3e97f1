package MiraRio;

/**
 * ALTER statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class AlterStatement extends Statement2 {
    public AlterStatement(QueryContext context) {
        super(context);
    }
}
