package MiraRio;

/**
 * Options of OAuthClient.getAuthorizationUrl; the URL is built from the client's own settings, so it holds none.
 */
public class AuthorizationOptions {
}
