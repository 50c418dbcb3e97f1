/*
 * Sends one license change for a user to the Graph assignLicense endpoint. execute reads the
 * environment and OAuth token from the connection and the user and license values from the
 * session, then picks the target URL. It builds the JSON body in the patchBuilder field, with help
 * from appendListItems, and POSTs it. The session is then marked successful. Because the body is
 * built as path/value puts, appendListItems must write into the same builder that execute
 * initialized.
 */
package MiraRio;

public class AzureLicenseAssigner implements Command
{
    JsonBuilder patchBuilder = new JsonBuilder();

    @Override
    public void execute(DatabaseSession session) throws DataSourceException
    {
        Connection2 conn = (Connection2) session.getObject("connection");

        // An empty or missing AzureEnvironment falls back to GLOBAL before the Graph base URL is
        // looked up.
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String graphBaseUrl = AzureEnvironments.getGraphBaseUrl(environment)+"v1.0/";

        String userIdentifier = session.getProperty("UserID");
        String upn = session.getProperty("UserPrincipalName");
        String addLicense = ConfigUtil.defaultIfEmpty(session.getProperty("AddLicenseSkuId"), "");
        String disabledPlans = ConfigUtil.defaultIfEmpty(session.getProperty("DisabledPlans"), "");
        String removeLicenses = ConfigUtil.defaultIfEmpty(session.getProperty("RemoveLicenses"), "");

        String accessToken = conn.getProperty("OAuthAccessToken");

        // This check runs before any request is built, so nothing is sent when both values are
        // empty.
        if (ConfigUtil.isNullOrEmpty(addLicense) && ConfigUtil.isNullOrEmpty(removeLicenses))
        {
            throw ErrorFactory.create("Either AddLicenseSkuId or RemoveLicenses is required.");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));

        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + accessToken);

        // UserID takes precedence over UserPrincipalName. With both empty, the call targets the
        // signed-in user through me/assignLicense.
        if (!ConfigUtil.isNullOrEmpty(userIdentifier))
        {
            request.setUrl(graphBaseUrl + "users/" + ConfigUtil.urlEncode(userIdentifier) + "/assignLicense");
        }
        else if (!ConfigUtil.isNullOrEmpty(upn))
        {
            request.setUrl(graphBaseUrl + "users/" + ConfigUtil.urlEncode(upn) + "/assignLicense");
        }
        else
        {
            request.setUrl(graphBaseUrl + "me/assignLicense");
        }

        //init json
        patchBuilder.put("/json/addLicenses", "[]", PropertyType.ARRAY);
        patchBuilder.put("/json/removeLicenses", "[]", PropertyType.ARRAY);

        if (!ConfigUtil.isNullOrEmpty(disabledPlans))
        {
            appendListItems("/json/addLicenses[0]/disabledPlans", disabledPlans, ",");
        }
        if (!ConfigUtil.isNullOrEmpty(addLicense))
        {
            patchBuilder.put("/json/addLicenses[0]/skuId", addLicense, PropertyType.STRING);
        }
        if (!ConfigUtil.isNullOrEmpty(removeLicenses))
        {
            appendListItems("/json/removeLicenses", removeLicenses, ",");
        }

        HttpClient client = new HttpClient(request, false);
        client.setBody(patchBuilder.toString());

        // close runs in finally, so the client is released even when send throws. Success is
        // written only when send returns normally.
        try
        {
            client.send("POST");
        }
        finally
        {
            client.close();
        }

        session.putString("Success", "True");
        session.commit();
    }

    private void appendListItems(String basePath, String rawItems, String delimiter) throws DataSourceException
    {
        int i = 0;
        // Each split item goes to the next index: "a,b" under /json/removeLicenses gives [0]=a and
        // [1]=b.
        for (String item : ConfigUtil.split(rawItems, true, delimiter))
        {
            patchBuilder.put(basePath + "[" + i++ + "]", item, PropertyType.STRING);
        }
    }

    @Override
    public String getDescription()
    {
        return "";
    }
}
