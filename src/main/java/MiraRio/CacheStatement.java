package MiraRio;

/**
 * CACHE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class CacheStatement extends Statement2 {
    public CacheStatement(QueryContext context) {
        super(context);
    }
}
