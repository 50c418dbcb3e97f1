/*
 * Adds a directory object to a group's members through Microsoft Graph. The member is sent by
 * reference: an @odata.id URL under directoryObjects, built from the same base URL and posted to
 * the group's members/$ref. No response body is read. When send returns, the session gets Success
 * set to True and is committed.
 */
package MiraRio;

/**
 * AddGroupMember: POST v1.0/groups/{GroupId}/members/$ref.
 */
public class AddGroupMemberProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String groupId = session.getProperty("GroupId");
        String memberId = session.getProperty("MemberId");
        String token = conn.getProperty("OAuthAccessToken");

        // MemberId is checked before GroupId, so when both are missing the error names MemberId.
        if (ConfigUtil.isNullOrEmpty(memberId)) {
            throw ErrorFactory.create("Column {0} is required", "MemberId");
        }

        if (ConfigUtil.isNullOrEmpty(groupId)) {
            throw ErrorFactory.create("Column {0} is required", "GroupId");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        // The group id is URL-encoded before it goes into the path, so a reserved character in it
        // is encoded and not read as URL structure.
        request.setUrl(baseUrl + "groups/" + ConfigUtil.urlEncode(groupId) + "/members/$ref");

        JsonBuilder body = new JsonBuilder();
        body.put("/json/@odata.id", baseUrl + "directoryObjects/" + ConfigUtil.urlEncode(memberId), PropertyType.STRING);

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        try {
            client.send("POST");
        } finally {
            client.close();
        }

        // Success is set only after send returns, because an exception from send propagates past
        // this line.
        session.putString("Success", "True");
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
