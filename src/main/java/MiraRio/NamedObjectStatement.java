package MiraRio;

public class NamedObjectStatement
  extends Statement2
{
  private String objectName;
  
  public NamedObjectStatement(StringInput si, QueryContext queryContext)
    throws Exception
  {
    super(queryContext);
    
    si.nextToken();
    
    qualifiedName = si.nextIdentifier().text;
    
    tableName = Table.parse(qualifiedName).build().getName();
    
    objectName = si.nextToken().text;
    
    ExpressionParser.parseTail(this, si);
  }
  
  private NamedObjectStatement(QueryContext queryContext)
  {
    super(queryContext);
  }
  
  public String getObjectName()
  {
    return objectName;
  }
  
  public Object clone()
  {
    NamedObjectStatement clone = new NamedObjectStatement(null);
    clone.copyFrom(this);
    return clone;
  }
  
  protected void copyFrom(Statement2 statement)
  {
    super.copyFrom(statement);
    
    objectName = ((NamedObjectStatement)statement).objectName;
  }
  
  public void accept(QueryVisitor visitor)
    throws Exception
  {}
}
