/*
 * Keeps the settings and QueryColumn pipeline given to its protected constructor in final fields,
 * and returns those same references.
 */
package MiraRio;

public abstract class ConnectionContext
{
  private final ContextSettings settings;
  private final ObjectList<QueryColumn> pipeline;
  
  protected ConnectionContext(ContextSettings settings, ObjectList<QueryColumn> pipeline)
  {
    this.settings = settings;
    this.pipeline = pipeline;
  }
  
  public ContextSettings getSettings()
  {
    return settings;
  }
  
  public ObjectList<QueryColumn> getPipeline()
  {
    return pipeline;
  }
}
