/*
 * Posts a domain action to the Graph API for the domain given by the Id input. The action is
 * verify by default, and a subclass passes another one through the protected constructor. The base
 * URL follows the connection's AzureEnvironment (GLOBAL when unset), and the bearer token is the
 * connection's OAuthAccessToken. After the POST returns, the session gets Success=True and is
 * committed.
 */
package MiraRio;

/**
 * VerifyDomain: POST v1.0/domains/{Id}/verify (promote for PromoteDomain).
 */
public class VerifyDomainProcedure implements Command {
    private final String action;

    public VerifyDomainProcedure() {
        this("verify");
    }

    protected VerifyDomainProcedure(String action) {
        this.action = action;
    }

    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String id = session.getProperty("Id");
        String token = conn.getProperty("OAuthAccessToken");

        // Id is checked before any request is built, so a missing Id sends nothing.
        if (ConfigUtil.isNullOrEmpty(id)) {
            throw ErrorFactory.create("Column {0} is required", "Id");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        request.setUrl(baseUrl + "domains/" + ConfigUtil.urlEncode(id) + "/" + action);

        HttpClient client = new HttpClient(request, false);
        try {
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
