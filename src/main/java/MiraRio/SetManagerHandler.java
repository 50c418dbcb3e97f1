/*
 * Sets a user's manager by sending an HTTP PUT to users/{UserId}/manager/$ref with a JSON body
 * whose @odata.id names the manager object, under the base URL chosen by the connection's
 * AzureEnvironment property (GLOBAL when empty) and authorized with the connection's OAuth access
 * token as a bearer token. UserId, ObjectName and ObjectId must all be non-empty, and ObjectName
 * must be users, directoryObjects or contacts, compared ignoring case. Success is recorded only
 * once the send returns without throwing.
 */
package MiraRio;

public class SetManagerHandler implements Command
{
	@Override
	public void execute(DatabaseSession ctx)
			throws DataSourceException
	{
		Connection2 conn = (Connection2)ctx.getObject("connection");
		String azureEnv = ConfigUtil.defaultIfEmpty(conn
				.getProperty("AzureEnvironment"), "GLOBAL");
		String usersbase = AzureEnvironments.getGraphBaseUrl(azureEnv) + "v1.0/users/";
		String objectbase = AzureEnvironments.getGraphBaseUrl(azureEnv) + "v1.0/";
		String userId = ctx.getProperty("UserId");
		String objectName = ctx.getProperty("ObjectName");
		String objectId = ctx.getProperty("ObjectId");
		String accessToken = conn.getProperty("OAuthAccessToken");
		if (ConfigUtil.isNullOrEmpty(userId)) {
			throw ErrorFactory.create("Column {0} is required", "userId");
		}
		if (ConfigUtil.isNullOrEmpty(objectName)) {
			throw ErrorFactory.create("Column {0} is required", "objectName");
		}
		if (ConfigUtil.isNullOrEmpty(objectId)) {
			throw ErrorFactory.create("Column {0} is required", "objectId");
		}
		// The check ignores case but the name enters the reference URL as given, e.g. "Users"
		// yields .../v1.0/Users/{ObjectId}; only ObjectId is URL-encoded there.
		if ((!ConfigUtil.equalsIgnoreCase(objectName, "users")) && (!ConfigUtil.equalsIgnoreCase(objectName, "directoryObjects")) && (!ConfigUtil.equalsIgnoreCase(objectName, "contacts")))
		{
			throw ErrorFactory.create("The objectName parameter must be users, directoryObjects, or contacts.");
		}
		HttpRequest request = new HttpRequest(ctx.getRoot(), RequestUtils.getLogger(ctx));
		request.setContentType("application/json");
		request.setAccept("application/json");
		request.setAuthorization("Bearer " + accessToken);
		String managerURI = usersbase + ConfigUtil.urlEncode(userId) + "/manager/$ref";
		String managerRef = objectbase + objectName + "/" + ConfigUtil.urlEncode(objectId);
		JsonBuilder body = new JsonBuilder();
		// The reference URL is stored as a string property at the path /json/@odata.id in the body
		// builder.
		body.put("/json/@odata.id", managerRef, PropertyType.STRING);
		request.setUrl(managerURI);
		HttpClient client = new HttpClient(request, false);
		client.setBody(body.toString());
		try
		{
			client.send("PUT");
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
