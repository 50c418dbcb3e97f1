package MiraRio;

public class RollbackStatement
  extends Statement2
{
  private String savepointName;
  
  public RollbackStatement(QueryContext statementContext)
  {
    super(statementContext);
  }
  
  public RollbackStatement(StringInput si, QueryContext statementContext)
    throws Exception
  {
    super(statementContext);
    
    si.expectCurrent("ROLLBACK");
    
    Token t = si.nextToken();
    if (t.isEnd()) {
      return;
    }
    savepointName = t.value;
    
    t = si.nextToken();
    if (!t.isEnd()) {
      throw Messages.error("Unexpected token encountered: [{0}].", t.value);
    }
  }
  
  public String getSavepointName()
  {
    return savepointName;
  }
  
  public void visit(QueryVisitor i)
    throws Exception
  {}
  
  public Object clone()
  {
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
