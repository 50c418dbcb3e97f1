package MiraRio;

/**
 * UPSERT statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class UpsertStatement extends Statement2 {
    public UpsertStatement(QueryContext context) {
        super(context);
    }
}
