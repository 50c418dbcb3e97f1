package MiraRio;

/**
 * GETDELETED statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class GetDeletedStatement extends Statement2 {
    public GetDeletedStatement(QueryContext context) {
        super(context);
    }
}
