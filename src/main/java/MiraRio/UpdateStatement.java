package MiraRio;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends DataModificationStatement {
    public UpdateStatement(StringInput input, QueryContext context) throws Exception {
        super(input, context);
        this.statementType = "UPDATE";
    }
}
