/*
 * Sends an invitation for an external user to the Graph service of the connection's Azure
 * environment and returns the reply as one committed row. The procedure reads the email address
 * and redirect URL from the session and checks both before any request goes out. It then POSTs a
 * JSON body with the connection's bearer token, closes the client, and copies values from the
 * reply by path into the session.
 */
package MiraRio;

/**
 * InviteExternalUser: POST v1.0/invitations; gives the invitation id, its redeem URL and the invited user id.
 */
public class InviteExternalUserProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        // An empty or missing AzureEnvironment falls back to GLOBAL, and the Graph base URL for it
        // gets the v1.0/ segment.
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String userEmailAddress = session.getProperty("UserEmailAddress");
        String redirectURL = session.getProperty("RedirectURL");
        String token = conn.getProperty("OAuthAccessToken");

        // Both checks run before the request is built, so a missing column fails without calling
        // the service.
        if (ConfigUtil.isNullOrEmpty(userEmailAddress)) {
            throw ErrorFactory.create("Column {0} is required", "UserEmailAddress");
        }
        if (ConfigUtil.isNullOrEmpty(redirectURL)) {
            throw ErrorFactory.create("Column {0} is required", "RedirectURL");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "invitations");

        JsonBuilder body = new JsonBuilder();
        body.put("/json/invitedUserEmailAddress", userEmailAddress, PropertyType.STRING);
        body.put("/json/inviteRedirectUrl", redirectURL, PropertyType.STRING);

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        String response;
        try {
            response = new HttpExecutor().readText(client, "POST");
        } finally {
            // The client is closed in finally, so it is released even when readText throws.
            client.close();
        }

        // Success is written only after a reply has been read; a failed POST throws before any
        // output is set.
        session.putString("Success", "True");
        // getValue gives null for a path the reply lacks, so that column is null.
        session.putString("Id", JsonResultParser.getValue(response, "/json/id"));
        session.putString("ReedemURL", JsonResultParser.getValue(response, "/json/inviteRedeemUrl"));
        session.putString("InvitedUserId", JsonResultParser.getValue(response, "/json/invitedUser/id"));
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
