/*
 * Adds a profile card property for the organization through Microsoft Graph. DirectoryPropertyName
 * is required and is posted as directoryPropertyName, with optional annotations, to
 * admin/people/profileCardProperties. The response body is not read. After the POST returns,
 * Success is set to True and the session is committed.
 */
package MiraRio;

/**
 * AddProfileCardProperty: POST v1.0/admin/people/profileCardProperties; Annotations is a JSON array of annotations.
 */
public class AddProfileCardPropertyProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String directoryPropertyName = session.getProperty("DirectoryPropertyName");
        // Annotations is expected as JSON array text; it is put in the body with
        // PropertyType.ARRAY, not STRING.
        String annotations = session.getProperty("Annotations");
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(directoryPropertyName)) {
            throw ErrorFactory.create("Column {0} is required", "DirectoryPropertyName");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "admin/people/profileCardProperties");

        JsonBuilder body = new JsonBuilder();
        body.put("/json/directoryPropertyName", directoryPropertyName, PropertyType.STRING);
        // An empty or missing Annotations leaves the annotations key out, so the body carries only
        // directoryPropertyName.
        if (!ConfigUtil.isNullOrEmpty(annotations)) {
            body.put("/json/annotations", annotations, PropertyType.ARRAY);
        }

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        try {
            // The client is closed in finally even when the POST throws.
            client.send("POST");
        } finally {
            client.close();
        }

        session.putString("Success", "True");
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
