package MiraRio;

public class AssignEligibleRole implements Command {
	JsonBuilder json = new JsonBuilder();
	@Override
    public void execute(DatabaseSession context) throws DataSourceException {
		Connection2 connection = (Connection2)context.getObject("connection");
		String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
		String fullUrl = AzureEnvironments.getGraphBaseUrl(environment);
        fullUrl += "v1.0/roleManagement/directory/roleEligibilityScheduleRequests";
        String PrincipalId = context.getProperty("PrincipalId");
        String roleDefinitionId = context.getProperty("RoleDefinitionId");
        String justification = context.getProperty("Justification");
        String scheduleInfo = ConfigUtil.defaultIfEmpty(context.getProperty("ScheduleInfo"), "");
        String accessToken = connection.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(PrincipalId) || ConfigUtil.isNullOrEmpty(roleDefinitionId) || ConfigUtil.isNullOrEmpty(justification) || ConfigUtil.isNullOrEmpty(scheduleInfo)){
            throw ErrorFactory.create("PrincipalId, RoleDefinitionId, Justification, and ScheduleInfo must be specified.");
        }
		HttpRequest httpConn = new HttpRequest(context.getRoot(), RequestUtils.getConnectionOptions(context));
		httpConn.setContentType("application/json");
		httpConn.setAccept("application/json");
		httpConn.setAuthorization("Bearer "+accessToken);
		json.put("/json/action", "adminAssign", PropertyType.STRING);
		json.put("/json/principalId", PrincipalId, PropertyType.STRING);
		json.put("/json/roleDefinitionId", roleDefinitionId, PropertyType.STRING);
		json.put("/json/directoryScopeId", "/", PropertyType.STRING);
		json.put("/json/justification", justification, PropertyType.STRING);
		json.put("/json/scheduleInfo", scheduleInfo, PropertyType.OBJECT);
		httpConn.setUrl(fullUrl);
		HttpClient conn = new HttpClient(httpConn, false);
		conn.setBody(json.toString());
		try {
			conn.send("POST");
		} finally {
			conn.close();
		}
		context.putString("Success", "True");
		context.commit();
	}
	@Override
    public String getDescription() {
		return "";
	}
}
