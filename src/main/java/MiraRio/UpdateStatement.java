package MiraRio;

/**
 * UPDATE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class UpdateStatement extends Statement2 {
    public UpdateStatement(QueryContext context) {
        super(context);
    }
}
