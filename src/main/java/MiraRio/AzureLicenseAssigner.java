package MiraRio;

public class AzureLicenseAssigner implements Command
{
    JsonBuilder patchBuilder = new JsonBuilder();

    @Override
    public void execute(DatabaseSession session) throws DataSourceException
    {
        Connection2 conn = (Connection2) session.getObject("connection");

        String environment = ConfigUtil.valueOrDefault(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String graphBaseUrl = AzureEnvironments.getGraphUrl(environment)+"v1.0/";

        String userIdentifier = session.getString("UserID");
        String upn = session.getString("UserPrincipalName");
        String addLicense = ConfigUtil.valueOrDefault(session.getString("AddLicenseSkuId"), "");
        String disabledPlans = ConfigUtil.valueOrDefault(session.getString("DisabledPlans"), "");
        String removeLicenses = ConfigUtil.valueOrDefault(session.getString("RemoveLicenses"), "");

        String accessToken = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isEmpty(addLicense) && ConfigUtil.isEmpty(removeLicenses))
        {
            throw ExceptionFactory.create("Either AddLicenseSkuId or RemoveLicenses is required.");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), SettingsParser.parse(session));

        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + accessToken);

        if (!ConfigUtil.isEmpty(userIdentifier))
        {
            request.setUrl(graphBaseUrl + "users/" + ConfigUtil.urlEncode(userIdentifier) + "/assignLicense");
        }
        else if (!ConfigUtil.isEmpty(upn))
        {
            request.setUrl(graphBaseUrl + "users/" + ConfigUtil.urlEncode(upn) + "/assignLicense");
        }
        else
        {
            request.setUrl(graphBaseUrl + "me/assignLicense");
        }

        //init json
        patchBuilder.set("/json/addLicenses", "[]", JsonValueType.ARRAY);
        patchBuilder.set("/json/removeLicenses", "[]", JsonValueType.ARRAY);

        if (!ConfigUtil.isEmpty(disabledPlans))
        {
            appendListItems("/json/addLicenses[0]/disabledPlans", disabledPlans, ",");
        }
        if (!ConfigUtil.isEmpty(addLicense))
        {
            patchBuilder.set("/json/addLicenses[0]/skuId", addLicense, JsonValueType.STRING);
        }
        if (!ConfigUtil.isEmpty(removeLicenses))
        {
            appendListItems("/json/removeLicenses", removeLicenses, ",");
        }

        HttpClient client = new HttpClient(request, false);
        client.setBody(patchBuilder.toString());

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
        for (String item : ConfigUtil.split(rawItems, true, delimiter))
        {
            patchBuilder.set(basePath + "[" + i++ + "]", item, JsonValueType.STRING);
        }
    }

    @Override
    public String getName()
    {
        return "";
    }
}
