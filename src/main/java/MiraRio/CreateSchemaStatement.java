/*
 * Parses a CREATE SCHEMA statement with an optional IF NOT EXISTS clause into a schema name and a
 * flag. Cloning copies both after the base statement state.
 */
package MiraRio;

public class CreateSchemaStatement
  extends Statement2
{
  private boolean ifNotExists = false;
  private String schemaName = "";
  
  public CreateSchemaStatement(QueryContext statementContext)
  {
    super(statementContext);
  }
  
  public CreateSchemaStatement(StringInput input, QueryContext statementContext)
    throws Exception
  {
    super(statementContext);
    
    // Steps past the leading keyword. SCHEMA must come next.
    input.nextToken();
    input.expectToken("SCHEMA");
    
    // peek leaves the token in place, so after the optional clause t is the schema-name token. For
    // example, "CREATE SCHEMA IF NOT EXISTS sales" gives ifNotExists true and schemaName "sales".
    Token t = input.peek();
    if (t.isKeyword("IF"))
    {
      input.nextToken();
      input.expectToken("NOT");
      input.expectToken("EXISTS");
      
      ifNotExists = true;
      
      t = input.peek();
    }
    if (t.isEnd())
    {
      throw input.error(Messages.get("Expected schema name but statement ended prematurely."));
    }
    schemaName = t.text;
    
    input.nextToken();
  }
  
  public String getSchemaName()
  {
    return schemaName;
  }
  
  public boolean isIfNotExists()
  {
    return ifNotExists;
  }
  
  public void accept(QueryVisitor visitor)
    throws Exception
  {}
  
  public Object clone()
  {
    // The clone is built with a null context, and copyFrom then overwrites its fields from this
    // instance.
    CreateSchemaStatement schema = new CreateSchemaStatement(null);
    schema.copyFrom(this);
    return schema;
  }
  
  protected void copyFrom(Statement2 schema)
  {
    super.copyFrom(schema);
    CreateSchemaStatement s = (CreateSchemaStatement)schema;
    ifNotExists = s.ifNotExists;
    schemaName = s.schemaName;
  }
}
