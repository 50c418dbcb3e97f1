package MiraRio;

import java.util.Hashtable;

/**
 * The OAuth 2.0 token of OData requests: refreshes it (refresh-token grant at OAuthAccessTokenUrl, through
 * OAuthClient) when the settings have a refresh token but no access token, and gives the Authorization header.
 */
public class TokenUtils {
    /** Gets a new access token into the settings (oauthaccesstoken) when they have none but a refresh token. */
    public static void refreshToken(ResponseRow settings) throws DataSourceException {
        String refreshToken = settings.get("oauthrefreshtoken");
        if (!ConfigUtil.isNullOrEmpty(settings.get("oauthaccesstoken")) || ConfigUtil.isNullOrEmpty(refreshToken)) {
            return;
        }
        try {
            OAuthClient client = new OAuthClient(new HttpRequest(settings, null));
            client.setOauthVersion("2.0");
            client.setClientId(ConfigUtil.defaultIfEmpty(settings.get("oauthclientid"), ""));
            client.setClientSecret(ConfigUtil.defaultIfEmpty(settings.get("oauthclientsecret"), ""));
            client.setGrantType("REFRESH");
            client.requestAccessToken(settings.get("oauthaccesstokenurl"), null, refreshToken, false, false, true, null, null, new Hashtable());
            settings.set("oauthaccesstoken", client.getToken());
        } catch (DataSourceException ex) {
            throw new ODataAuthException("The OAuth access token could not be refreshed: " + ex.getMessage(), ex);
        }
    }

    /** "Bearer " and the access token (a bearer token is the same for every method and URL). */
    public static String getAuthorization(TokenRequest request, String method, String url) throws DataSourceException {
        String token = request.getAccessToken();
        if (ConfigUtil.isNullOrEmpty(token)) {
            throw new ODataAuthException("No OAuth access token to send to " + url + ": set OAuthAccessToken.", null);
        }
        return "Bearer " + token;
    }
}
