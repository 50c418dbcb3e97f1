package MiraRio;

/**
 * The op azureactivedirectoryadoTestConnection (sys_connect): reads the organization of the tenant from Graph with
 * the connection's token; an error when Graph refuses it.
 */
public class TestConnectionOperation implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setAccept("application/json");
        // Graph checks only this token, so an expired or missing token makes the send fail.
        request.setAuthorization("Bearer " + conn.getProperty("OAuthAccessToken"));
        // An empty AzureEnvironment falls back to GLOBAL; $select=id asks for the id alone.
        request.setUrl(AzureEnvironments.getGraphBaseUrl(ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL")) + "v1.0/organization?$select=id");
        HttpClient client = new HttpClient(request, false);
        // No result is written; success is the send returning without an exception.
        try {
            client.send("GET");
        } finally {
            // The client is closed even when the send throws.
            client.close();
        }
    }

    @Override
    public String getDescription() {
        return "Tests the connection.";
    }
}
