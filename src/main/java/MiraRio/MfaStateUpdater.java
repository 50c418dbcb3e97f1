package MiraRio;

/**
 * Sets the per-user MFA state of a user.
 */
public class MfaStateUpdater implements Command {
  
  @Override
  public void execute(DatabaseSession context) throws DataSourceException {
    Connection2 conn = (Connection2) context.getObject("connection");
    String env = ConfigUtil.valueOrDefault(conn.getProperty("AzureEnvironment"), "GLOBAL");
    String baseUrl = AzureEnvironments.getGraphUrl(env)+"beta/";
    String userId = context.getString("UserID");
    String state = context.getString("MFAState");
    String token = conn.getProperty("OAuthAccessToken");

    HttpRequest request = new HttpRequest(context.getRoot(), SettingsParser.getHttpOptions(context));
    request.setContentType("application/json");
    request.setAccept("application/json");
		request.setAuthorization("Bearer " + token);

    String reqUrl = baseUrl + "users/" + ConfigUtil.urlEncode(userId) + "/authentication/requirements";

    JsonBuilder reqBody = new JsonBuilder();
	  reqBody.set("/json/perUserMfaState", state, JsonValueType.STRING);

    request.setUrl(reqUrl);
	  HttpClient client = new HttpClient(request, false);
    client.setBody(reqBody.toString());

    try {
      client.send("PATCH");
    } finally {
      client.close();
    }

    context.putString("Success", "True");
    context.commit();
  }

  @Override
  public String getName() { return ""; }
}
