/*
 * Sets statementType to INSERT after either base constructor, whether built from a context alone
 * or from parsed input.
 */
package MiraRio;

/**
 * INSERT INTO table (column, ...) VALUES (value, ...).
 */
public class InsertStatement extends DataModificationStatement
{
    public InsertStatement(QueryContext context)
    {
        super(context);
        this.statementType = "INSERT";
    }
    
    public InsertStatement(StringInput input, QueryContext context) throws Exception
    {
        super(input, context);
        this.statementType = "INSERT";
    }
    
    @Override
    public Object clone()
    {
        // The copy is built with a null context, and copyFrom then fills in this statement's
        // state.
        InsertStatement statement = new InsertStatement(null);
        statement.copyFrom(this);
        return statement;
    }
}
