package MiraRio;

/**
 * ALTER TABLE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class AlterTableStatement extends Statement2 {
    public AlterTableStatement(QueryContext context) {
        super(context);
    }
}
