package MiraRio;

/**
 * COPY FROM statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class CopyFromStatement extends Statement2 {
    public CopyFromStatement(QueryContext context) {
        super(context);
    }
}
