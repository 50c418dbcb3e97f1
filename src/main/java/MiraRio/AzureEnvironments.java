package MiraRio;

/**
 * The service roots of each Azure environment (AzureEnvironment; GLOBAL is the default). The JVM system properties
 * azuread.graphurl and azuread.loginurl, when set, replace the Microsoft Graph root and the login root.
 */
public class AzureEnvironments {
    /** The Microsoft Graph root, ending in "/". */
    public static String getGraphBaseUrl(String environment) throws DataSourceException {
        return root("azuread.graphurl", environment, "https://graph.microsoft.com/");
    }

    /** The authorization URL of a tenant ("common", ...); version 0 is the v1 endpoint, else v2.0. */
    public static String getAuthorizationUrl(String environment, String tenant, int version) throws DataSourceException {
        return root("azuread.loginurl", environment, "https://login.microsoftonline.com/") + tenant
                + (version == 0 ? "/oauth2/authorize" : "/oauth2/v2.0/authorize");
    }

    /** The token URL of a tenant; version as for getAuthorizationUrl. */
    public static String getAccessTokenUrl(String environment, String tenant, int version) throws DataSourceException {
        return root("azuread.loginurl", environment, "https://login.microsoftonline.com/") + tenant
                + (version == 0 ? "/oauth2/token" : "/oauth2/v2.0/token");
    }

    private static String root(String property, String environment, String global) throws DataSourceException {
        if (!ConfigUtil.equalsIgnoreCase(ConfigUtil.defaultIfEmpty(environment, "GLOBAL"), "GLOBAL")) {
            throw ErrorFactory.create("Unknown AzureEnvironment: {0}", environment);
        }
        String url = ConfigUtil.defaultIfEmpty(System.getProperty(property), global);
        return url.endsWith("/") ? url : url + "/";
    }
}
