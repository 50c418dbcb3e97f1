/*
 * Hands the input to DataModificationStatement, then marks the statement type as DELETE.
 */
package MiraRio;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteStatement extends DataModificationStatement {
    public DeleteStatement(StringInput input, QueryContext context) throws Exception {
        super(input, context);
        this.statementType = "DELETE";
    }
}
