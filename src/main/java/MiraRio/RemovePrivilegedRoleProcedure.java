/*
 * Removes a principal's eligibility for a directory role by POSTing a schedule request rather than
 * deleting a resource. The session's PrincipalId, RoleDefinitionId and optional Justification
 * become fields of a JSON body with action adminRemove. Both ids must be present before the
 * request is built, and Success is written and committed after the send returns.
 */
package MiraRio;

/**
 * RemovePrivilegedRole: removes a role eligibility: POST v1.0/roleManagement/directory/roleEligibilityScheduleRequests with action adminRemove.
 */
public class RemovePrivilegedRoleProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String principalId = session.getProperty("PrincipalId");
        String roleDefinitionId = session.getProperty("RoleDefinitionId");
        String justification = session.getProperty("Justification");
        String token = conn.getProperty("OAuthAccessToken");

        // One error covers either id or both being missing, and it names PrincipalId and
        // RoleDefinitionId together.
        if (ConfigUtil.isNullOrEmpty(principalId) || ConfigUtil.isNullOrEmpty(roleDefinitionId)) {
            throw ErrorFactory.create("Both {0} and {1} must be specified.", "PrincipalId", "RoleDefinitionId");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "roleManagement/directory/roleEligibilityScheduleRequests");

        JsonBuilder body = new JsonBuilder();
        body.put("/json/action", "adminRemove", PropertyType.STRING);
        body.put("/json/principalId", principalId, PropertyType.STRING);
        body.put("/json/roleDefinitionId", roleDefinitionId, PropertyType.STRING);
        // The directory scope is always /, not taken from the session.
        body.put("/json/directoryScopeId", "/", PropertyType.STRING);
        // An empty or missing justification leaves the field out of the body rather than sending
        // an empty string.
        if (!ConfigUtil.isNullOrEmpty(justification)) {
            body.put("/json/justification", justification, PropertyType.STRING);
        }

        HttpClient client = new HttpClient(request, false);
        // The body is attached before send, since the POST carries it.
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
