package MiraRio;

public class AssignEligibleRole implements ConnectorProcedure {
	JsonWriter json = new JsonWriter();
	@Override
    public void execute(ConnectorContext context) throws ConnectorException {
		ConnectionSettings connection = (ConnectionSettings)context.getObject("connection");
		String environment = OAuthUtils.defaultIfEmpty(connection.get("AzureEnvironment"), "GLOBAL");
		String fullUrl = EnvironmentUrls.getBaseUrl(environment);
        fullUrl += "v1.0/roleManagement/directory/roleEligibilityScheduleRequests";
        String PrincipalId = context.getString("PrincipalId");
        String roleDefinitionId = context.getString("RoleDefinitionId");
        String justification = context.getString("Justification");
        String scheduleInfo = OAuthUtils.defaultIfEmpty(context.getString("ScheduleInfo"), "");
        String accessToken = connection.get("OAuthAccessToken");

        if (OAuthUtils.isNullOrEmpty(PrincipalId) || OAuthUtils.isNullOrEmpty(roleDefinitionId) || OAuthUtils.isNullOrEmpty(justification) || OAuthUtils.isNullOrEmpty(scheduleInfo)){
            throw ExceptionFactory.create("PrincipalId, RoleDefinitionId, Justification, and ScheduleInfo must be specified.");
        }
		HttpConnection httpConn = new HttpConnection(context.getRoot(), RequestUtils.getHttpOptions(context));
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
		HttpConnection2 conn = new HttpConnection2(httpConn, false);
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
