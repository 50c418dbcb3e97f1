package MiraRio;

/**
 * REPLICATE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class ReplicateStatement extends Statement2 {
    public ReplicateStatement(QueryContext context) {
        super(context);
    }
}
