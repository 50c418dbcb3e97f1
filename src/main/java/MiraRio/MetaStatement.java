package MiraRio;

/**
 * a metadata statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class MetaStatement extends Statement2 {
    public MetaStatement(QueryContext context) {
        super(context);
    }
}
