/*
 * Adds a user to a directory role through Microsoft Graph by posting a reference to the user to
 * the role's members/$ref. UserId is required. The role is addressed by its object id or, when
 * that is empty, by an OData key on roleTemplateId, so the role's id need not be looked up first.
 * After the POST, Success is set to True and the session is committed.
 */
package MiraRio;

/**
 * AddMember: adds a user to a directory role (by RoleId or RoleTemplateId): POST .../members/$ref.
 */
public class AddMemberProcedure implements Command {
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
        // RoleId wins when both are given. For example, RoleTemplateId abc with no RoleId yields
        // .../v1.0/directoryRoles(roleTemplateId='abc').
        if (!ConfigUtil.isNullOrEmpty(roleId)) {
            roleUrl = baseUrl + "directoryRoles/" + ConfigUtil.urlEncode(roleId);
        } else if (!ConfigUtil.isNullOrEmpty(roleTemplateId)) {
            roleUrl = baseUrl + "directoryRoles(roleTemplateId='" + ConfigUtil.urlEncode(roleTemplateId) + "')";
        } else {
            throw ErrorFactory.create("Either RoleId or RoleTemplateId is required.");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        // The members/$ref suffix is appended to whichever role URL was chosen above.
        request.setUrl(roleUrl + "/members/$ref");

        JsonBuilder body = new JsonBuilder();
        // The body's @odata.id is a full directoryObjects URL built from the user id, not the bare
        // id.
        body.put("/json/@odata.id", baseUrl + "directoryObjects/" + ConfigUtil.urlEncode(userId), PropertyType.STRING);

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        try {
            client.send("POST");
        } finally {
            client.close();
        }

        // This is reached only when send returned without throwing.
        session.putString("Success", "True");
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
