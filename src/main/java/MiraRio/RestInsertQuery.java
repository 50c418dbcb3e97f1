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
    AzureAdProvider.applyDefaultProperties(settings, properties);
    String sTable = query.getStatement().getTableName();
    
    String url = AzureAdProvider.baseUrl;
    if ((ConfigUtil.matchesIgnoreCase(sTable, "OnPremisesDirectorySynchronization")) || (ConfigUtil.matchesIgnoreCase(sTable, "Organization"))) {
      throw ErrorFactory.create("This table does not support '{0}'.", "inserts");
    }
    settings.set("postdata", buildPostData(sTable));
    requestUrl = url;
    super.runQuery(context);
  }
  
  private String buildPostData(String sTable)
    throws DataSourceException
  {
    JsonBuilder jsonBuilder = new JsonBuilder();
    if (ConfigUtil.matchesIgnoreCase(sTable, "domains"))
    {
      String id = SettingsParser.getValue(query.getStatement().getValues(), "id");
      if (ConfigUtil.isNullOrEmpty(id)) {
        throw ErrorFactory.create("Column {0} is required", "Id");
      }
      jsonBuilder.put("/json/id", id, PropertyType.STRING);
    }
    return jsonBuilder.toString();
  }
  
  protected void addFieldIfIncluded(Column col, String tb, ConnectionOptions opts, String value, Hashtable<String, Column> defCols)
    throws DataSourceException
  {
    if (ConfigUtil.parseBoolean(col.getProperty("other:includeinpostdata"), true)) {
      super.addFieldIfIncluded(col, tb, opts, value, defCols);
    }
  }
}
