/*
 * Parses a CREATE SCHEMA [IF NOT EXISTS] name statement into a schema name and an if-not-exists
 * flag, and copies both when the statement is cloned.
 */
package MiraRio;

public class CreateSchemaStatement2 extends Statement2
{
    private boolean ifNotExists = false;
    private String schemaName = "";

    public CreateSchemaStatement2(QueryContext context)
    {
        super(context);
    }

    public CreateSchemaStatement2(StringInput input, QueryContext context)
        throws Exception
    {
        super(context);

        // The first token is skipped without checking its text; only SCHEMA after it is enforced.
        input.nextToken();
        input.expectToken("SCHEMA");

        Token nextToken = input.peek();
        // peek looks ahead without consuming; after IF, NOT and EXISTS must follow in that order
        // or expectToken fails.
        if (nextToken.isKeyword("IF"))
        {
            input.nextToken();
            input.expectToken("NOT");
            input.expectToken("EXISTS");
            ifNotExists = true;
            nextToken = input.peek();
        }

        if (nextToken.isEnd())
        {
            throw input.error(Messages.get(
                "Expected schema name but statement ended prematurely."));
        }

        // The name is the raw token text, so any token is accepted as the name and nothing after
        // it is checked here.
        schemaName = nextToken.text;
        input.nextToken();
    }

    public boolean isIfNotExists()
    {
        return ifNotExists;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception
    {
    }


    @Override
    public Object clone()
    {
        // Built with a null context; copyFrom then fills in the base state and both fields.
        CreateSchemaStatement2 newState = new CreateSchemaStatement2(null);
        newState.copyFrom(this);
        return newState;
    }

    @Override
    protected void copyFrom(Statement2 stmt)
    {
        super.copyFrom(stmt);
        CreateSchemaStatement2 createSchStmt = (CreateSchemaStatement2)stmt;
        ifNotExists = createSchStmt.ifNotExists;
        schemaName = createSchStmt.schemaName;
    }

}
