/*
 * Assigns an application role to a principal through Microsoft Graph by posting principalId,
 * resourceId and appRoleId to the principal's appRoleAssignments. The public constructor targets
 * users through UserId. The protected constructor lets a subclass give another input name and path
 * segment, which are used both to read the id and to name it in the error. All three ids must be
 * non-empty and are checked in the order ResourceId, AppRoleId, principal. After the POST, Success
 * is set to True and the session is committed.
 */
package MiraRio;

/**
 * AddUserApplicationRoleAssignment: POST v1.0/users/{UserId}/appRoleAssignments (groups/{GroupId} for the group twin).
 */
public class AddUserApplicationRoleAssignmentProcedure implements Command {
    /**
     * The name of the session input that holds the principal's id, such as UserId.
     */
    private final String principalInput;
    /**
     * The collection path segment with its trailing slash. With users/ and id 42, the URL ends in
     * users/42/appRoleAssignments.
     */
    private final String principalPath;

    public AddUserApplicationRoleAssignmentProcedure() {
        this("UserId", "users/");
    }

    protected AddUserApplicationRoleAssignmentProcedure(String principalInput, String principalPath) {
        this.principalInput = principalInput;
        this.principalPath = principalPath;
    }

    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String resourceId = session.getProperty("ResourceId");
        String appRoleId = session.getProperty("AppRoleId");
        String principalId = session.getProperty(principalInput);
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(resourceId)) {
            throw ErrorFactory.create("Column {0} is required", "ResourceId");
        }
        if (ConfigUtil.isNullOrEmpty(appRoleId)) {
            throw ErrorFactory.create("Column {0} is required", "AppRoleId");
        }
        if (ConfigUtil.isNullOrEmpty(principalId)) {
            // The error names the configured input, so a subclass reports its own input name.
            throw ErrorFactory.create("Column {0} is required", principalInput);
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + principalPath + ConfigUtil.urlEncode(principalId) + "/appRoleAssignments");

        JsonBuilder body = new JsonBuilder();
        // The principal id appears twice: URL-encoded in the path and as it was given in the body.
        body.put("/json/principalId", principalId, PropertyType.STRING);
        body.put("/json/resourceId", resourceId, PropertyType.STRING);
        body.put("/json/appRoleId", appRoleId, PropertyType.STRING);

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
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
