/*
 * Fetches one directory user together with their manager chain from the Graph v1.0 users endpoint
 * and hands the JSON to a result parser. The environment set on the connection picks the base URL,
 * the bearer token comes from the connection, and UserId and Levels come from the session. The
 * response is read in full and the client is closed before parsing starts.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;

public class AzureUserQuery
  implements Command
{
  ArrayList<String> expandPaths = new ArrayList();
  Hashtable managerNames = new Hashtable();
  
  public AzureUserQuery() {}
  
  public void execute(DatabaseSession context)
    throws DataSourceException
  {
    Connection2 connection = (Connection2)context.getObject("connection");
    String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
    String url = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/users/";
    String userId = context.getProperty("UserId");
    String levels = context.getProperty("Levels");
    String authToken = connection.getProperty("OAuthAccessToken");
    // Both values are required. They are passed through urlEncode before being put into the path
    // and the $expand query.
    if ((ConfigUtil.isNullOrEmpty(userId)) || (ConfigUtil.isNullOrEmpty(levels))) {
      throw ErrorFactory.create("Both {0} and {1} must be specified.", "Userid", "Levels");
    }
    userId = ConfigUtil.urlEncode(userId);
    levels = ConfigUtil.urlEncode(levels);
    // For Levels 2 the URL ends in "/?$expand=manager($levels=2)".
    url = url + userId + "/?$expand=" + "manager" + "($levels=" + levels + ")";
    HttpRequest request = new HttpRequest(context.getRoot(), RequestUtils.getLogger(context));
    request.setAccept("application/json");
    request.setContentType("application/json");
    request.setAuthorization("Bearer " + authToken);
    request.setHeader("ConsistencyLevel", "eventual");
    request.setUrl(url);
    HttpClient http = new HttpClient(request, false);
    String response = null;
    // Closing in finally releases the client even when the read throws, and the exception still
    // propagates.
    try
    {
      response = new HttpExecutor().readText(http, "GET");
    }
    finally
    {
      http.close();
    }
    expandPaths.add("/json/");
    // The parser expands from /json/ and is given the name "manager" for the nested /json/manager/
    // path.
    managerNames.put("/json/manager/", "manager");

    JsonResultParser expandedParser = new JsonResultParser(context);
    expandedParser.setPathNames(managerNames);
    expandedParser.parse(response, null, expandPaths, true);
  }
  
  public String getDescription()
  {
    return "";
  }
}
