package MiraRio;

/**
 * GETDELETED FROM table [WHERE ...] [ORDER BY ...] [LIMIT n] [OFFSET m]: the items deleted from the table, read as a
 * SELECT * of those clauses.
 */
public class GetDeletedStatement extends ListStatement {
    public GetDeletedStatement(StringInput input, QueryContext context) throws Exception {
        super(context);
        input.expectToken("GETDELETED");
        columns.add(new WildcardColumn());
        parseFrom(input);
    }
}
