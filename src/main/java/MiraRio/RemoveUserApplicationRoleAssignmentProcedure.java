package MiraRio;

/**
 * RemoveUserApplicationRoleAssignment: DELETE v1.0/users/{UserId}/appRoleAssignments/{AppRoleAssignmentId}.
 */
public class RemoveUserApplicationRoleAssignmentProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String appRoleAssignmentId = session.getProperty("AppRoleAssignmentId");
        String userId = session.getProperty("UserId");
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(appRoleAssignmentId)) {
            throw ErrorFactory.create("Column {0} is required", "AppRoleAssignmentId");
        }
        if (ConfigUtil.isNullOrEmpty(userId)) {
            throw ErrorFactory.create("Column {0} is required", "UserId");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getConnectionOptions(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "users/" + ConfigUtil.urlEncode(userId) + "/appRoleAssignments/" + ConfigUtil.urlEncode(appRoleAssignmentId));

        HttpClient client = new HttpClient(request, false);
        try {
            client.send("DELETE");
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
