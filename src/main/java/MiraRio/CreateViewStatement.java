package MiraRio;

/**
 * CREATE VIEW statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class CreateViewStatement extends Statement2 {
    public CreateViewStatement(QueryContext context) {
        super(context);
    }
}
