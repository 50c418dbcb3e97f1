package MiraRio;

public class RemoveOwnerHandler implements ConnectorProcedure
{
	@Override
	public void execute(DatabaseSession ctx)
			throws DataSourceException
	{
		Connection2 conn = (Connection2)ctx.getObject("connection");
		String azureEnv = ConfigUtil.valueOrDefault(conn
				.getProperty("AzureEnvironment"), "GLOBAL");
		String groupsbase = AzureEnvironments.getGraphEndpoint(azureEnv) + "v1.0/groups/";
		String ownerId = ctx.getString("OwnerId");
		String groupId = ctx.getString("GroupId");
		String accessToken = conn.getProperty("OAuthAccessToken");

		if ((ConfigUtil.isNullOrEmpty(groupId)) || (ConfigUtil.isNullOrEmpty(ownerId))) {
			throw ExceptionFactory.createFormatted("Both {0} and {1} must be specified.", new Object[] { "GroupId", "OwnerId" });
		}
		HttpRequest req = new HttpRequest(ctx.getRoot(), SettingsParser.getHttpOptions(ctx));
		req.setContentType("application/json");
		req.setAccept("application/json");
		req.setAuthorization("Bearer " + accessToken);
		String requestURI = groupsbase + ConfigUtil.urlEncode(groupId)+ "/owners/" + ConfigUtil.urlEncode(ownerId) + "/$ref";
		req.setUrl(requestURI);
		HttpConnection2 resp = new HttpConnection2(req, false);
		try
		{
			resp.send("DELETE");
		} finally {
			resp.close();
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
