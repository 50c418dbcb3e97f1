/*
 * Resets a user's password with the Graph API's resetPassword action on that user's password
 * authentication method, then reports the password in force. A Password input is written into the
 * JSON body as newPassword; without one no such member is written and the service creates the
 * password, which is read back from the response. One output row with Success and NewPassword is
 * committed.
 */
package MiraRio;

/**
 * ResetPassword: POST v1.0/users/{UserId}/authentication/methods/{password method}/resetPassword; without a Password the service makes one, and NewPassword gives it.
 */
public class ResetPasswordProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String userId = session.getProperty("UserId");
        String password = session.getProperty("Password");
        String token = conn.getProperty("OAuthAccessToken");

        // No me fallback here: a missing UserId fails before any request is built.
        if (ConfigUtil.isNullOrEmpty(userId)) {
            throw ErrorFactory.create("Column {0} is required", "UserId");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "users/" + ConfigUtil.urlEncode(userId) + "/authentication/methods/28c10230-6103-485e-b985-444c60001490/resetPassword");

        JsonBuilder body = new JsonBuilder();
        if (!ConfigUtil.isNullOrEmpty(password)) {
            body.put("/json/newPassword", password, PropertyType.STRING);
        }

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        String response;
        // The client is closed in finally whether or not the POST succeeds.
        try {
            response = new HttpExecutor().readText(client, "POST");
        } finally {
            client.close();
        }

        // An empty response gives null, so NewPassword then falls back to the Password that was
        // sent.
        String newPassword = response.isEmpty() ? null : JsonResultParser.getValue(response, "/json/newPassword");
        session.putString("Success", "True");
        session.putString("NewPassword", ConfigUtil.defaultIfEmpty(newPassword, password));
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
