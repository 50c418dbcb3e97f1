/*
 * Activates a directory role from its template through Microsoft Graph. The connection's
 * AzureEnvironment picks the v1.0 base URL, and RoleTemplateId is required. A JSON body naming the
 * template is posted to directoryRoles, and the response text goes to JsonResultParser, which
 * writes the role's four fields as the session's result before the commit.
 */
package MiraRio;

import java.util.ArrayList;

/**
 * ActivateDirectoryRole: POST v1.0/directoryRoles with the role template; returns the activated role.
 */
public class ActivateDirectoryRoleProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        // An empty or missing AzureEnvironment becomes GLOBAL, and getGraphBaseUrl throws for any
        // other name.
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String roleTemplateId = session.getProperty("RoleTemplateId");
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(roleTemplateId)) {
            throw ErrorFactory.create("Column {0} is required", "RoleTemplateId");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "directoryRoles");

        JsonBuilder body = new JsonBuilder();
        body.put("/json/roleTemplateId", roleTemplateId, PropertyType.STRING);

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        String response;
        // The client is closed in finally whether or not the POST or the read of its text throws.
        try {
            response = new HttpExecutor().readText(client, "POST");
        } finally {
            client.close();
        }

        ArrayList<String> paths = new ArrayList<String>();
        // The four column names are read from the response under the /json/ path.
        paths.add("/json/");
        String[] columns = {"id", "roleTemplateId", "displayName", "description"};
        new JsonResultParser(session).parse(response, columns, paths, false);
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
