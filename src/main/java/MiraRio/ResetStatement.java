package MiraRio;

/**
 * RESET statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class ResetStatement extends Statement2 {
    public ResetStatement(QueryContext context) {
        super(context);
    }
}
