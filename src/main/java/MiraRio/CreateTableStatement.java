package MiraRio;

/**
 * CREATE TABLE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class CreateTableStatement extends Statement2 {
    public CreateTableStatement(QueryContext context) {
        super(context);
    }
}
