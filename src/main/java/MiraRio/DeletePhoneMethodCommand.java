package MiraRio;

public class DeletePhoneMethodCommand implements Command
{
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(DatabaseSession session) throws DataSourceException 
    {
        Connection2 connection = (Connection2)session.getObject("connection");

        String azureAdEnv = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
        String azureEnvironment = AzureEnvironments.getGraphEndpoint(azureAdEnv);
        String baseUrl = azureEnvironment + "v1.0/";

        String userID = session.getString("UserID");
        String phoneID = session.getString("Id");

        String accessToken = connection.getProperty("OAuthAccessToken");

        HttpRequest request = new HttpRequest(session.getRoot(), SettingsParser.fromSession(session));

        request.setAccept("application/json"); // Accept
        request.setContentType("application/json");      // Content-Type
        request.setAuthorization("Bearer " + accessToken); // Authorization

        String uri;
        if(!ConfigUtil.isNullOrEmpty(userID))
            uri = baseUrl + "users/" + ConfigUtil.urlEncode(userID) + "/authentication/phoneMethods/" + ConfigUtil.urlEncode(phoneID);
        else
            uri = baseUrl + "users/me" + "/authentication/phoneMethods/" + ConfigUtil.urlEncode(phoneID);
        
        request.setUrl(uri);

        HttpClient client = new HttpClient(request, false);

        try
        {
            client.send("DELETE");
        }
        finally
        {
            client.close();
        }

        session.putString("Success", "True");
        session.commit();
    }
}
