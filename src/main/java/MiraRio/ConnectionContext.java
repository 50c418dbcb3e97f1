package MiraRio;

public abstract class ConnectionContext
{
  private final ContextSettings settings;
  private final CloneableArrayList<QueryColumn> pipeline;
  
  protected ConnectionContext(ContextSettings settings, CloneableArrayList<QueryColumn> pipeline)
  {
    this.settings = settings;
    this.pipeline = pipeline;
  }
  
  public ContextSettings getSettings()
  {
    return settings;
  }
  
  public CloneableArrayList<QueryColumn> getPipeline()
  {
    return pipeline;
  }
}
