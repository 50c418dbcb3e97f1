/*
 * Deletes one phone authentication method over HTTP DELETE on the v1.0 Graph endpoint of the
 * configured cloud environment, authorised with the connection's bearer token. It targets the user
 * named by UserID, or "me" when none is given, and on success it writes Success=True to the
 * session and commits.
 */
package MiraRio;

public class DeletePhoneMethodCommand implements Command
{
    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void execute(DatabaseSession session) throws DataSourceException 
    {
        Connection2 connection = (Connection2)session.getObject("connection");

        // An empty or missing AzureEnvironment falls back to GLOBAL, which selects the Graph base
        // URL.
        String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
        String graphUrl = AzureEnvironments.getGraphBaseUrl(environment);
        String baseUrl = graphUrl + "v1.0/";

        String userID = session.getProperty("UserID");
        String phoneID = session.getProperty("Id");

        String accessToken = connection.getProperty("OAuthAccessToken");

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));

        request.setAccept("application/json"); // Accept
        request.setContentType("application/json");      // Content-Type
        request.setAuthorization("Bearer " + accessToken); // Authorization

        String uri;
        // Both ids are URL-encoded before being joined into the path, so spaces or slashes in them
        // cannot split path segments.
        if(!ConfigUtil.isNullOrEmpty(userID))
            uri = baseUrl + "users/" + ConfigUtil.urlEncode(userID) + "/authentication/phoneMethods/" + ConfigUtil.urlEncode(phoneID);
        else
            uri = baseUrl + "me" + "/authentication/phoneMethods/" + ConfigUtil.urlEncode(phoneID);
        
        request.setUrl(uri);

        HttpClient client = new HttpClient(request, false);

        // The client is closed even if the send throws; in that case the exception propagates and
        // Success is never written.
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
