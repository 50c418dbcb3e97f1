package MiraRio;

/**
 * INSERT, UPDATE or DELETE statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class DataModificationStatement extends Statement2 {
    protected String statementType;

    public DataModificationStatement(QueryContext context) {
        super(context);
    }

    public DataModificationStatement(StringInput input, QueryContext context) throws Exception {
        super(context);
    }
}
