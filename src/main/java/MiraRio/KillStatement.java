package MiraRio;

/**
 * KILL statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class KillStatement extends Statement2 {
    public KillStatement(QueryContext context) {
        super(context);
    }
}
