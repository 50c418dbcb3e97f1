/*
 * Sets one user's per-user MFA state. It reads the environment (default `GLOBAL`) and access token
 * from the connection, and the user id and state from the context. It then sends a JSON PATCH to
 * that user's `authentication/requirements` on the beta endpoint. `Success` is set to `True` only
 * when `send` returns without throwing, and the client is closed either way.
 */
package MiraRio;

/**
 * Sets the per-user MFA state of a user.
 */
public class MfaStateUpdater implements Command {
  
  @Override
  public void execute(DatabaseSession context) throws DataSourceException {
    Connection2 conn = (Connection2) context.getObject("connection");
    String env = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
    String baseUrl = AzureEnvironments.getGraphBaseUrl(env)+"beta/";
    String userId = context.getProperty("UserID");
    String state = context.getProperty("MFAState");
    String token = conn.getProperty("OAuthAccessToken");

    HttpRequest request = new HttpRequest(context.getRoot(), RequestUtils.getLogger(context));
    request.setContentType("application/json");
    request.setAccept("application/json");
		request.setAuthorization("Bearer " + token);

    String reqUrl = baseUrl + "users/" + ConfigUtil.urlEncode(userId) + "/authentication/requirements";

    JsonBuilder reqBody = new JsonBuilder();
	  // The request body carries the state under `perUserMfaState`.
	  reqBody.put("/json/perUserMfaState", state, PropertyType.STRING);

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
  public String getDescription() { return ""; }
}
