/*
 * Removes an owner from a group by sending an HTTP DELETE to
 * groups/{GroupId}/owners/{OwnerId}/$ref under the base URL chosen by the connection's
 * AzureEnvironment property (GLOBAL when empty), with the connection's OAuth access token as a
 * bearer token. Both ids are required and URL-encoded, and Success is recorded only after send
 * returns without throwing.
 */
package MiraRio;

public class RemoveOwnerHandler implements Command
{
	@Override
	public void execute(DatabaseSession ctx)
			throws DataSourceException
	{
		Connection2 conn = (Connection2)ctx.getObject("connection");
		String azureEnv = ConfigUtil.defaultIfEmpty(conn
				.getProperty("AzureEnvironment"), "GLOBAL");
		String groupsbase = AzureEnvironments.getGraphBaseUrl(azureEnv) + "v1.0/groups/";
		String ownerId = ctx.getProperty("OwnerId");
		String groupId = ctx.getProperty("GroupId");
		String accessToken = conn.getProperty("OAuthAccessToken");

		if ((ConfigUtil.isNullOrEmpty(groupId)) || (ConfigUtil.isNullOrEmpty(ownerId))) {
			throw ErrorFactory.create("Both {0} and {1} must be specified.", "GroupId", "OwnerId");
		}
		HttpRequest request = new HttpRequest(ctx.getRoot(), RequestUtils.getLogger(ctx));
		request.setContentType("application/json");
		request.setAccept("application/json");
		request.setAuthorization("Bearer " + accessToken);
		String requestURI = groupsbase + ConfigUtil.urlEncode(groupId)+ "/owners/" + ConfigUtil.urlEncode(ownerId) + "/$ref";
		request.setUrl(requestURI);
		HttpClient client = new HttpClient(request, false);
		try
		{
			// The client is closed even when send throws, and in that case the Success value is
			// never written or committed.
			client.send("DELETE");
		} finally {
			client.close();
		}
		ctx.putString("Success", "True");
		ctx.commit();
	}

	@Override
	public String getDescription()
	{
		return "";
	}
}
