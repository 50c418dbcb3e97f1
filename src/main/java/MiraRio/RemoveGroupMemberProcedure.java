/*
 * Removes one member from a group. The connection and both ids are read from the session, and the
 * member reference URL is built under the Graph base of the configured environment. A DELETE is
 * then sent with the connection's bearer token, and Success is reported. Both ids are checked
 * before any request is made, and the output is written only after the send returns.
 */
package MiraRio;

/**
 * RemoveGroupMember: DELETE v1.0/groups/{GroupId}/members/{MemberId}/$ref.
 */
public class RemoveGroupMemberProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String memberId = session.getProperty("MemberId");
        String groupId = session.getProperty("GroupId");
        String token = conn.getProperty("OAuthAccessToken");

        // MemberId is checked first, so when both ids are missing the error names MemberId.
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
        request.setUrl(baseUrl + "groups/" + ConfigUtil.urlEncode(groupId) + "/members/" + ConfigUtil.urlEncode(memberId) + "/$ref");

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
