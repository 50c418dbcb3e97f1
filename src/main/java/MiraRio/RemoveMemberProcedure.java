/*
 * Removes a user from a directory role. After UserId is checked, the role part of the URL is built
 * from RoleId or, failing that, RoleTemplateId. A DELETE on that role's members reference for the
 * user is sent with the bearer token, and Success is written and committed once the send returns.
 */
package MiraRio;

/**
 * RemoveMember: removes a user from a directory role (by RoleId or RoleTemplateId): DELETE .../members/{UserId}/$ref.
 */
public class RemoveMemberProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String roleId = session.getProperty("RoleId");
        String roleTemplateId = session.getProperty("RoleTemplateId");
        String userId = session.getProperty("UserId");
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(userId)) {
            throw ErrorFactory.create("Column {0} is required", "UserId");
        }

        String roleUrl;
        // RoleId wins when both role inputs are given. With only RoleTemplateId abc and UserId u1,
        // the URL ends directoryRoles(roleTemplateId='abc')/members/u1/$ref.
        if (!ConfigUtil.isNullOrEmpty(roleId)) {
            roleUrl = baseUrl + "directoryRoles/" + ConfigUtil.urlEncode(roleId);
        } else if (!ConfigUtil.isNullOrEmpty(roleTemplateId)) {
            roleUrl = baseUrl + "directoryRoles(roleTemplateId='" + ConfigUtil.urlEncode(roleTemplateId) + "')";
        } else {
            // Reached only when neither role input is set. UserId has already been checked, so a
            // missing UserId is reported first.
            throw ErrorFactory.create("Either RoleId or RoleTemplateId is required.");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(roleUrl + "/members/" + ConfigUtil.urlEncode(userId) + "/$ref");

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
