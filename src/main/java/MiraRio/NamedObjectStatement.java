/*
 * Parses a statement that names a table and then an object. It keeps the object name and leaves
 * any trailing clauses to ExpressionParser.parseTail.
 */
package MiraRio;

public class NamedObjectStatement
  extends Statement2
{
  private String objectName;
  
  public NamedObjectStatement(StringInput input, QueryContext queryContext)
    throws Exception
  {
    super(queryContext);
    
    // Skips the leading keyword. The next identifier is the table name, which may be qualified.
    input.nextToken();
    
    qualifiedName = input.nextIdentifier().text;
    
    // tableName keeps only the name that Table builds from qualifiedName.
    tableName = Table.parse(qualifiedName).build().getName();
    
    objectName = input.nextToken().text;
    
    ExpressionParser.parseTail(this, input);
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
    // Uses the private constructor with a null context. copyFrom then fills in the base state and
    // objectName.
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
