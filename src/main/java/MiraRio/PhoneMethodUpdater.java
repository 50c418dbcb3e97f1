package MiraRio;

public class PhoneMethodUpdater implements Command {


  @Override
  public void execute(DatabaseSession session) throws DataSourceException {
    ConnectionSettings c = (ConnectionSettings) session.getObject("connection");
    String endpoint = ConfigUtil.defaultIfEmpty(c.getProperty("AzureEnvironment"), "GLOBAL");
    String graphUrl = AzureEnvironments.getGraphUrl(endpoint)  + "v1.0/";
    
    String userid = session.getString("UserID");
    String newNumber = session.getString("PhoneNumber");
    String id = session.getString("Id");
    
    String accessToken = c.getProperty("OAuthAccessToken");
    
    HttpRequest r = new HttpRequest(session.getRoot(), RequestUtils.getHttpOptions(session));
		r.setContentType("application/json");
		r.setAccept("application/json");
    r.setAuthorization("Bearer " + accessToken);
    
    String baseUri = graphUrl +
        "users" + "/" + ConfigUtil.urlEncode(userid) + 
          "/authentication" +
            "/phoneMethods" + "/" + ConfigUtil.urlEncode(id);
    
    JsonBuilder b = new JsonBuilder();
		b.put("/json/phoneNumber", newNumber, JsonValueType.STRING);
				
    r.setUrl(baseUri);
    HttpCall hr = new HttpCall(r, false);

    hr.setBody(b.toString());
		try {
			hr.send("PATCH");
		}
		finally {
			hr.close();
		}
		session.putString("Success", "True");
    session.commit();
	}

	@Override
	public String getName() {
		return "";
	}



}
