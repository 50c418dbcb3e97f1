/*
 * Deletes a user's profile photo through the Graph API: the connection's AzureEnvironment picks
 * the base URL, the UserId input picks the user or, when empty, the signed-in user (me), and one
 * row with Status Success is committed after the DELETE returns.
 */
package MiraRio;

/**
 * RemoveUserPhoto: DELETE v1.0/users/{UserId}/photo/$value (me/... without UserId).
 */
public class RemoveUserPhotoProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String userId = session.getProperty("UserId");
        String token = conn.getProperty("OAuthAccessToken");

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        // $value addresses the photo's binary content; a given UserId is URL-encoded before it is
        // joined into the path.
        request.setUrl((ConfigUtil.isNullOrEmpty(userId) ? baseUrl + "me" : baseUrl + "users/" + ConfigUtil.urlEncode(userId)) + "/photo/$value");

        HttpClient client = new HttpClient(request, false);
        // close runs even if send throws, so the Status row is only committed when the DELETE
        // completes without an exception.
        try {
            client.send("DELETE");
        } finally {
            client.close();
        }

        session.putString("Status", "Success");
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
