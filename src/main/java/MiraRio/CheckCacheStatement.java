package MiraRio;

/**
 * CHECKCACHE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class CheckCacheStatement extends Statement2 {
    public CheckCacheStatement(QueryContext context) {
        super(context);
    }
}
