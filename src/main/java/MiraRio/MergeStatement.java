package MiraRio;

/**
 * MERGE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class MergeStatement extends Statement2 {
    public MergeStatement(QueryContext context) {
        super(context);
    }
}
