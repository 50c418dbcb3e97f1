/*
 * Changes the number stored on one of a user's phone authentication methods through the Microsoft
 * Graph v1.0 API. The Graph base URL depends on the connection's Azure environment, with GLOBAL
 * used when none is set. The user id and method id are URL-encoded into the path. A PATCH then
 * sends a JSON body holding the new phoneNumber, authorized with the connection's OAuth bearer
 * token. Success is recorded only after send returns, and the client is closed either way.
 */
package MiraRio;

public class PhoneMethodUpdater implements Command {


  @Override
  public void execute(DatabaseSession session) throws DataSourceException {
    Connection2 connection = (Connection2) session.getObject("connection");
    String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
    String graphUrl = AzureEnvironments.getGraphBaseUrl(environment)  + "v1.0/";
    
    String userId = session.getProperty("UserID");
    String newNumber = session.getProperty("PhoneNumber");
    String id = session.getProperty("Id");
    
    String accessToken = connection.getProperty("OAuthAccessToken");
    
    HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
		request.setContentType("application/json");
		request.setAccept("application/json");
    request.setAuthorization("Bearer " + accessToken);
    
    String baseUri = graphUrl +
        "users" + "/" + ConfigUtil.urlEncode(userId) + 
          "/authentication" +
            "/phoneMethods" + "/" + ConfigUtil.urlEncode(id);
    
    JsonBuilder body = new JsonBuilder();
		body.put("/json/phoneNumber", newNumber, PropertyType.STRING);
				
    request.setUrl(baseUri);
    HttpClient client = new HttpClient(request, false);

    client.setBody(body.toString());
		try {
			client.send("PATCH");
		}
		finally {
			client.close();
		}
		session.putString("Success", "True");
    session.commit();
	}

	@Override
	public String getDescription() {
		return "";
	}



}
