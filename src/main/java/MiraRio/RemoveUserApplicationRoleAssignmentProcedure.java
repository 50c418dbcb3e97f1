/*
 * Deletes one app role assignment of a principal. The session's AppRoleAssignmentId and the
 * principal id are URL-encoded into principalPath{id}/appRoleAssignments/{assignmentId} under the
 * Graph base URL and sent as a DELETE with the bearer token. The principal's input column and path
 * segment are fields, so the class serves users by default and a subclass can supply another pair.
 * Success is committed after the send returns.
 */
package MiraRio;

/**
 * RemoveUserApplicationRoleAssignment: DELETE v1.0/users/{UserId}/appRoleAssignments/{AppRoleAssignmentId}
 * (groups/{GroupId} for the group twin).
 */
public class RemoveUserApplicationRoleAssignmentProcedure implements Command {
    private final String principalInput;
    private final String principalPath;

    /**
     * With the defaults, UserId u1 and assignment a1 give the URL
     * v1.0/users/u1/appRoleAssignments/a1.
     */
    public RemoveUserApplicationRoleAssignmentProcedure() {
        this("UserId", "users/");
    }

    /**
     * principalPath is joined directly to the encoded id, so it must end in a slash, as users/
     * does.
     */
    protected RemoveUserApplicationRoleAssignmentProcedure(String principalInput, String principalPath) {
        this.principalInput = principalInput;
        this.principalPath = principalPath;
    }

    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String appRoleAssignmentId = session.getProperty("AppRoleAssignmentId");
        String principalId = session.getProperty(principalInput);
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(appRoleAssignmentId)) {
            throw ErrorFactory.create("Column {0} is required", "AppRoleAssignmentId");
        }
        if (ConfigUtil.isNullOrEmpty(principalId)) {
            // The error names principalInput, so a subclass reports its own column name.
            throw ErrorFactory.create("Column {0} is required", principalInput);
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + principalPath + ConfigUtil.urlEncode(principalId) + "/appRoleAssignments/" + ConfigUtil.urlEncode(appRoleAssignmentId));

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
