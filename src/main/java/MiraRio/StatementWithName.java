/*
 * Parses a statement made of a leading token, an identifier name and a tail handled by
 * ExpressionParser, keeping the name and copying it when cloned.
 */
package MiraRio;

public class StatementWithName extends Statement2
{
    private String name;

    public StatementWithName(StringInput input, QueryContext context)
        throws Exception
    {
        super(context);
        input.nextToken();
        // Only the identifier's text is kept; parseTail then consumes the rest of the input into
        // this statement.
        name = ExpressionParser.parseIdentifier(input).text;

        ExpressionParser.parseTail(this, input);
    }

    private StatementWithName(QueryContext context)
    {
        super(context);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        // Uses the context-free private constructor, then copyFrom fills in the base state and the
        // name.
        StatementWithName newState = new StatementWithName(null);
        newState.copyFrom(this);
        return newState;
    }

    @Override
    protected void copyFrom(Statement2 stmt)
    {
        super.copyFrom(stmt);
        StatementWithName withStmt = (StatementWithName)stmt;
        name = withStmt.name;
    }

}
