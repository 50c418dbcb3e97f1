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
    
    Token t = si.peek();
    if (t.isKeyword("IF"))
    {
      si.nextToken();
      si.expectToken("NOT");
      si.expectToken("EXISTS");
      
      ifNotExists = true;
      
      t = si.peek();
    }
    if (t.isEnd())
    {
      throw si.error(Messages.get("Expected schema name but statement ended prematurely."));
    }
    schemaName = t.text;
    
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
  
  public void accept(QueryVisitor visitor)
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
