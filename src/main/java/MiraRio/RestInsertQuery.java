/*
 * Runs an insert through the REST command base. It prepares the command, rejects two tables,
 * builds the JSON post body and runs the request against the provider's base URL.
 */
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
    // These are set after initialize and before the request runs.
    protocolVersion = "4.0";
    setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffffffZ");
    query = ((Query)context.getObject("query"));
    AzureAdProvider.applyDefaultProperties(settings, properties);
    String tableName = query.getStatement().getTableName();
    
    String url = AzureAdProvider.baseUrl;
    if ((ConfigUtil.matchesIgnoreCase(tableName, "OnPremisesDirectorySynchronization")) || (ConfigUtil.matchesIgnoreCase(tableName, "Organization"))) {
      // This check runs before any body is built, so these two tables fail without sending a
      // request.
      throw ErrorFactory.create("This table does not support '{0}'.", "inserts");
    }
    // The body reaches the base command through the postdata setting, which has to be in place
    // before runQuery.
    settings.set("postdata", buildPostData(tableName));
    requestUrl = url;
    super.runQuery(context);
  }
  
  private String buildPostData(String tableName)
    throws DataSourceException
  {
    JsonBuilder jsonBuilder = new JsonBuilder();
    // Only domains gets a body field, and its Id value is required. For other tables the builder
    // is returned with nothing put into it.
    if (ConfigUtil.matchesIgnoreCase(tableName, "domains"))
    {
      String id = SettingsParser.getValue(query.getStatement().getValues(), "id");
      if (ConfigUtil.isNullOrEmpty(id)) {
        throw ErrorFactory.create("Column {0} is required", "Id");
      }
      jsonBuilder.put("/json/id", id, PropertyType.STRING);
    }
    return jsonBuilder.toString();
  }
  
  protected void addFieldIfIncluded(Column column, String entityType, ConnectionOptions options, String value, Hashtable<String, Column> columns)
    throws DataSourceException
  {
    // A column without the other:includeinpostdata property counts as included. A false value
    // keeps it out of the body.
    if (ConfigUtil.parseBoolean(column.getProperty("other:includeinpostdata"), true)) {
      super.addFieldIfIncluded(column, entityType, options, value, columns);
    }
  }
}
