/*
 * Adds a user as an owner of a group by POSTing an @odata.id reference to the user onto the
 * group's owners/$ref URL, using the connection's OAuth access token and the Graph base URL for
 * the configured environment, then stores Success as True on the session and commits.
 */
package MiraRio;

public class GroupOwnerAdder implements Command {
    @Override
    public void execute(DatabaseSession dbSession) throws DataSourceException {
        Connection2 conn = (Connection2) dbSession.getObject("connection");
        // An empty or missing AzureEnvironment falls back to GLOBAL.
        String azureEnvironment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");

        String groupsBaseUrl = AzureEnvironments.getGraphBaseUrl(azureEnvironment) + "v1.0/groups/";
        String usersBaseUrl = AzureEnvironments.getGraphBaseUrl(azureEnvironment) + "v1.0/users/";

        String ownerId = dbSession.getProperty("OwnerId");
        String groupId = dbSession.getProperty("GroupId");

        String token = conn.getProperty("OAuthAccessToken");

        // Both ids are checked before any request is built; the token is not checked.
        if (ConfigUtil.isNullOrEmpty(ownerId)) {
            throw ErrorFactory.create("Column {0} is required", "OwnerId");
        }

        if (ConfigUtil.isNullOrEmpty(groupId)) {
            throw ErrorFactory.create("Column {0} is required", "GroupId");
        }

        HttpRequest request = new HttpRequest(dbSession.getRoot(), RequestUtils.getLogger(dbSession));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);

        // Ids are URL-encoded into the path; for example groupId g1 gives the groups base URL
        // followed by g1/owners/$ref.
        String ownersUrl = groupsBaseUrl + ConfigUtil.urlEncode(groupId) + "/owners/$ref";
        String userUrl = usersBaseUrl + ConfigUtil.urlEncode(ownerId);

        JsonBuilder baseBuilder = new JsonBuilder();
        baseBuilder.put("/json/@odata.id", userUrl, PropertyType.STRING);

        request.setUrl(ownersUrl);
        HttpClient client = new HttpClient(request, false);

        client.setBody(baseBuilder.toString());
        // The client is closed even if the POST throws, and in that case Success is not stored and
        // nothing is committed.
        try {
            client.send("POST");
        } finally {
            client.close();
        }

        dbSession.putString("Success", "True");
        dbSession.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
