package MiraRio;

/**
 * DELETE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class DeleteStatement extends Statement2 {
    public DeleteStatement(QueryContext context) {
        super(context);
    }
}
