package MiraRio;

public class PhoneMethodUpdater implements Command {


  @Override
  public void execute(DatabaseSession session) throws DataSourceException {
    Connection2 c = (Connection2) session.getObject("connection");
    String endpoint = ConfigUtil.defaultIfEmpty(c.getProperty("AzureEnvironment"), "GLOBAL");
    String graphUrl = AzureEnvironments.getGraphBaseUrl(endpoint)  + "v1.0/";
    
    String userid = session.getProperty("UserID");
    String newNumber = session.getProperty("PhoneNumber");
    String id = session.getProperty("Id");
    
    String accessToken = c.getProperty("OAuthAccessToken");
    
    HttpRequest r = new HttpRequest(session.getRoot(), RequestUtils.getConnectionOptions(session));
		r.setContentType("application/json");
		r.setAccept("application/json");
    r.setAuthorization("Bearer " + accessToken);
    
    String baseUri = graphUrl +
        "users" + "/" + ConfigUtil.urlEncode(userid) + 
          "/authentication" +
            "/phoneMethods" + "/" + ConfigUtil.urlEncode(id);
    
    JsonBuilder b = new JsonBuilder();
		b.put("/json/phoneNumber", newNumber, PropertyType.STRING);
				
    r.setUrl(baseUri);
    HttpClient hr = new HttpClient(r, false);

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
	public String getDescription() {
		return "";
	}



}
