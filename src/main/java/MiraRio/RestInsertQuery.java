package MiraRio;

import java.util.Hashtable;

public class RestInsertQuery
  extends RestCommandBase
  implements Command
{
  protected Query query = null;
  
  public void execute(DatabaseSession context)
    throws DataSourceException
  {
    super.initialize(context);
    protocolVersion = "4.0";
    setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffffffZ");
    query = ((Query)context.getObject("query"));
    AzureAdProvider.applyDefaultProperties(properties, settings);
    String sTable = query.getStatement().getTableName();
    
    String url = AzureAdProvider.baseUrl;
    if ((ConfigUtil.matchesIgnoreCase(sTable, "OnPremisesDirectorySynchronization")) || (ConfigUtil.matchesIgnoreCase(sTable, "Organization"))) {
      throw ExceptionFactory.unsupportedError("This table does not support '{0}'.", new Object[] { "inserts" });
    }
    properties.put("postdata", buildPostData(sTable));
    requestUrl = url;
    super.run(context);
  }
  
  private String buildPostData(String sTable)
    throws DataSourceException
  {
    JsonBuilder jsonBuilder = new JsonBuilder();
    if (ConfigUtil.matchesIgnoreCase(sTable, "domains"))
    {
      String id = SettingsParser.getValue(query.getStatement().getValues(), "id");
      if (ConfigUtil.isNullOrEmpty(id)) {
        throw ExceptionFactory.requiredError("Column {0} is required", new Object[] { "Id" });
      }
      jsonBuilder.put("json/id", id, JsonValueType.STRING);
    }
    return jsonBuilder.toString();
  }
  
  protected void addAttribute(Column col, String tb, ConnectionOptions opts, String value, Hashtable<String, Column> defCols)
    throws DataSourceException
  {
    if (ConfigUtil.toBoolean(col.getProperty("other:includeinpostdata"), true)) {
      super.addAttribute(col, tb, opts, value, defCols);
    }
  }
}
