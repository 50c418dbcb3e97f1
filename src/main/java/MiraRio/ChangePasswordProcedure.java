/*
 * Reads the connection's Azure environment (GLOBAL when unset) and OAuth access token and the
 * session's CurrentPassword and NewPassword, POSTs both passwords as a JSON body to the Graph
 * me/changePassword endpoint, and reports Success=True in one committed row.
 */
package MiraRio;

/**
 * ChangePassword: changes the signed-in user's password: POST v1.0/me/changePassword.
 */
public class ChangePasswordProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String currentPassword = session.getProperty("CurrentPassword");
        String newPassword = session.getProperty("NewPassword");
        String token = conn.getProperty("OAuthAccessToken");

        // Both passwords are checked before any request is built, so a missing one fails without a
        // call to Graph.
        if (ConfigUtil.isNullOrEmpty(currentPassword)) {
            throw ErrorFactory.create("Column {0} is required", "CurrentPassword");
        }
        if (ConfigUtil.isNullOrEmpty(newPassword)) {
            throw ErrorFactory.create("Column {0} is required", "NewPassword");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "me/changePassword");

        JsonBuilder body = new JsonBuilder();
        body.put("/json/currentPassword", currentPassword, PropertyType.STRING);
        body.put("/json/newPassword", newPassword, PropertyType.STRING);

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        // The client is closed in finally so it is released even when send throws; in that case no
        // Success row is written or committed.
        try {
            client.send("POST");
        } finally {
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
