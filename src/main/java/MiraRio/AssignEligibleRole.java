/*
 * Submits a Microsoft Graph role eligibility schedule request that makes a principal eligible for
 * a directory role. It reads the Azure environment and OAuth token from the session's connection
 * object and the four request values from input properties. The request is rejected if any of
 * those values is empty. Otherwise it POSTs a JSON body and reports Success=True as one committed
 * result row.
 */
package MiraRio;

public class AssignEligibleRole implements Command {
	JsonBuilder json = new JsonBuilder();
	@Override
    public void execute(DatabaseSession context) throws DataSourceException {
		Connection2 connection = (Connection2)context.getObject("connection");
		// Without an AzureEnvironment setting the GLOBAL cloud's Graph base URL is used, and the
		// v1.0 path is appended to it.
		String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
		String fullUrl = AzureEnvironments.getGraphBaseUrl(environment);
        fullUrl += "v1.0/roleManagement/directory/roleEligibilityScheduleRequests";
        String principalId = context.getProperty("PrincipalId");
        String roleDefinitionId = context.getProperty("RoleDefinitionId");
        String justification = context.getProperty("Justification");
        // Defaulting to an empty string makes a missing ScheduleInfo fail the check below.
        String scheduleInfo = ConfigUtil.defaultIfEmpty(context.getProperty("ScheduleInfo"), "");
        String accessToken = connection.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(principalId) || ConfigUtil.isNullOrEmpty(roleDefinitionId) || ConfigUtil.isNullOrEmpty(justification) || ConfigUtil.isNullOrEmpty(scheduleInfo)){
            throw ErrorFactory.create("PrincipalId, RoleDefinitionId, Justification, and ScheduleInfo must be specified.");
        }
		HttpRequest request = new HttpRequest(context.getRoot(), RequestUtils.getLogger(context));
		request.setContentType("application/json");
		request.setAccept("application/json");
		request.setAuthorization("Bearer "+accessToken);
		json.put("/json/action", "adminAssign", PropertyType.STRING);
		json.put("/json/principalId", principalId, PropertyType.STRING);
		json.put("/json/roleDefinitionId", roleDefinitionId, PropertyType.STRING);
		json.put("/json/directoryScopeId", "/", PropertyType.STRING);
		json.put("/json/justification", justification, PropertyType.STRING);
		// ScheduleInfo is written as OBJECT, so the caller supplies JSON text that becomes a
		// nested object rather than a quoted string.
		json.put("/json/scheduleInfo", scheduleInfo, PropertyType.OBJECT);
		request.setUrl(fullUrl);
		HttpClient client = new HttpClient(request, false);
		client.setBody(json.toString());
		try {
			// close runs in finally, so the client is released even when send throws; Success is
			// only written if send returns.
			client.send("POST");
		} finally {
			client.close();
		}
		context.putString("Success", "True");
		context.commit();
	}
	@Override
    public String getDescription() {
		return "";
	}
}
