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
  
  public CreateSchemaStatement(StringInput si, QueryContext statementContext)
    throws Exception
  {
    super(statementContext);
    
    si.nextToken();
    si.expectToken("SCHEMA");
    
    Token t = si.currentToken();
    if (t.matches("IF"))
    {
      si.nextToken();
      si.expectToken("NOT");
      si.expectToken("EXISTS");
      
      ifNotExists = true;
      
      t = si.currentToken();
    }
    if (t.isEnd())
    {
      String ierr = Messages.localize("Expected schema name but statement ended prematurely.");
      throw si.createError(ierr);
    }
    schemaName = t.value;
    
    si.nextToken();
  }
  
  public String getSchemaName()
  {
    return schemaName;
  }
  
  public boolean isIfNotExists()
  {
    return ifNotExists;
  }
  
  public void visit(QueryVisitor i)
    throws Exception
  {}
  
  public Object clone()
  {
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
