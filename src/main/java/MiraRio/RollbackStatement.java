/*
 * Parses ROLLBACK with an optional savepoint name and nothing after it.
 */
package MiraRio;

public class RollbackStatement
  extends Statement2
{
  private String savepointName;
  
  public RollbackStatement(QueryContext statementContext)
  {
    super(statementContext);
  }
  
  public RollbackStatement(StringInput input, QueryContext statementContext)
    throws Exception
  {
    super(statementContext);
    
    input.expectCurrent("ROLLBACK");
    
    // "ROLLBACK" leaves savepointName null. "ROLLBACK sp1" sets "sp1". "ROLLBACK a b" fails on
    // [b].
    Token t = input.nextToken();
    if (t.isEnd()) {
      return;
    }
    savepointName = t.text;
    
    t = input.nextToken();
    if (!t.isEnd()) {
      throw ErrorFactory.create("Unexpected token encountered: [{0}].", t.text);
    }
  }
  
  public String getSavepointName()
  {
    return savepointName;
  }
  
  public void accept(QueryVisitor visitor)
    throws Exception
  {}
  
  public Object clone()
  {
    // The clone starts from a null context and copies the base state and the savepoint name.
    RollbackStatement rollBack = new RollbackStatement(null);
    rollBack.copyFrom(this);
    return rollBack;
  }
  
  protected void copyFrom(Statement2 statement)
  {
    super.copyFrom(statement);
    
    savepointName = ((RollbackStatement)statement).getSavepointName();
  }
}
