package MiraRio;

public class SetManagerHandler implements ConnectorProcedure
{
	@Override
	public void execute(DatabaseSession ctx)
			throws DataSourceException
	{
		Connection2 conn = (Connection2)ctx.getObject("connection");
		String azureEnv = ConfigUtil.valueOrDefault(conn
				.getProperty("AzureEnvironment"), "GLOBAL");
		String usersbase = AzureEnvironments.getGraphEndpoint(azureEnv) + "v1.0/users/";
		String objectbase = AzureEnvironments.getGraphEndpoint(azureEnv) + "v1.0/";
		String userId = ctx.getString("UserId");
		String objectName = ctx.getString("ObjectName");
		String objectId = ctx.getString("ObjectId");
		String accessToken = conn.getProperty("OAuthAccessToken");
		if (ConfigUtil.isNullOrEmpty(userId)) {
			throw ExceptionFactory.createFormatted("Column {0} is required", new Object[] { "userId" });
		}
		if (ConfigUtil.isNullOrEmpty(objectName)) {
			throw ExceptionFactory.createFormatted("Column {0} is required", new Object[] {"objectName" });
		}
		if (ConfigUtil.isNullOrEmpty(objectId)) {
			throw ExceptionFactory.createFormatted("Column {0} is required", new Object[] { "objectId" });
		}
		if ((!ConfigUtil.equalsIgnoreCase(objectName, "users")) && (!ConfigUtil.equalsIgnoreCase(objectName, "directoryObjects")) && (!ConfigUtil.equalsIgnoreCase(objectName, "contacts")))
		{
			throw ExceptionFactory.create("The objectName parameter must be users, directoryObjects, or contacts.");
		}
		HttpRequest req = new HttpRequest(ctx.getRoot(), SettingsParser.getHttpOptions(ctx));
		req.setContentType("application/json");
		req.setAccept("application/json");
		req.setAuthorization("Bearer " + accessToken);
		String managerURI = usersbase + ConfigUtil.urlEncode(userId) + "/manager/$ref";
		String managerRef = objectbase + objectName + "/" + objectId;
		JsonWriter jw = new JsonWriter();
		jw.set("/json/@odata.id", managerRef, PropertyType.STRING);
		req.setUrl(managerURI);
		HttpConnection2 resp = new HttpConnection2(req, false);
		resp.setBody(jw.toString());
		try
		{
			resp.send("PUT");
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
