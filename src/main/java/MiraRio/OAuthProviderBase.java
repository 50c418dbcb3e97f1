/*
 * Runs a provider's OAuth operations. execute builds the settings, sets up an OAuthClient with the
 * connection's client id, secret and callback, then branches on the session's op attribute. An op
 * ending in AuthorizationURL makes a fresh PKCE verifier, stores it on the connection and pushes
 * the authorization URL with its SHA-256 challenge. Any other op picks a grant, requests a token
 * and pushes the token, the refresh token and the expiry. A CODE token request reads back the
 * verifier the URL op stored, so both ops must see the same connection, in that order.
 */
package MiraRio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;

/**
 * The OAuth ops of a provider, run through OAuthClient on the provider's settings (buildSettings):
 * azureactivedirectoryadoGetOAuthAuthorizationURL and ...GetAdminOAuthAuthorizationURL push URL, the authorization
 * URL with a new PKCE challenge (its verifier stays on the connection for the code grant);
 * azureactivedirectoryadoGetOAuthAccessToken pushes OAuthAccessToken, OAuthRefreshToken and ExpiresIn from the token
 * URL, by the grant: the input GrantType (REFRESH), else OAuthGrantType (CODE, CLIENT, PASSWORD), else CLIENT for the
 * AuthScheme AzureServicePrincipal(Cert), else CODE. The client is OAuthClientId/OAuthClientSecret.
 */
public abstract class OAuthProviderBase implements Command {
    /**
     * Connection property that carries the PKCE code verifier from the authorization-URL op to a
     * later CODE token request.
     */
    private static final String VERIFIER = "OAuthCodeVerifier";

    public abstract String getFirstKey();

    public abstract String getSecondKey();

    public abstract String getGraphUrl();

    /** The op's settings: its inputs, with the OAuth URLs of the connection's AzureEnvironment. */
    public ResponseRow buildSettings(DatabaseSession session) throws DataSourceException {
        // The session root's inputs are copied onto the session's connection row, and
        // AzureAdProvider then adds the environment defaults; that one row is returned as the
        // settings.
        ResponseRow settings = session.getConnection();
        ConfigUtil.copySettings(session.getRoot(), settings, true);
        AzureAdProvider.applyDefaultProperties(settings, (Connection2) session.getObject("connection"));
        return settings;
    }

    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        ResponseRow settings = buildSettings(session);
        OAuthClient client = new OAuthClient(session);
        client.setOauthVersion(settings.get("oauthendpointversion"));
        client.setClientId(ConfigUtil.defaultIfEmpty(conn.getProperty("OAuthClientId"), ""));
        client.setClientSecret(ConfigUtil.defaultIfEmpty(conn.getProperty("OAuthClientSecret"), ""));
        // An op input CallbackUrl takes precedence over the connection's CallbackURL.
        client.setRedirectUri(ConfigUtil.defaultIfEmpty(settings.get("CallbackUrl"), conn.getProperty("CallbackURL")));
        client.setSendRedirectUri(true);
        String op = (String) session.getAttribute("op");
        // A null op, or any op not ending in AuthorizationURL, takes the token branch.
        if (op != null && op.endsWith("AuthorizationURL")) {
            for (String name : new String[] {"scope", "state", "prompt"}) {
                if (!ConfigUtil.isNullOrEmpty(settings.get(name))) {
                    client.setParameter(name, settings.get(name));
                }
            }
            // 32 random bytes encode to 43 unpadded base64url characters, a length PKCE accepts
            // for a verifier.
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            String verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            // Stored before the URL is built so that the CODE exchange can send it; a second URL
            // op overwrites it, so only the code from the latest URL matches.
            conn.setProperty(VERIFIER, verifier);
            try {
                // The S256 challenge is the base64url of the SHA-256 of the verifier's bytes,
                // without padding.
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(ConfigUtil.toBytes(verifier));
                client.setCodeChallenge(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
            } catch (NoSuchAlgorithmException e) {
                throw ExceptionWrapper.wrap(e);
            }
            session.putString("URL", client.getAuthorizationUrl(new AuthorizationOptions(), settings.get("OAuthAuthorizationUrl"), new Hashtable()));
        } else {
            // Grant order is the op input GrantType, then OAuthGrantType. With neither set, an
            // AuthScheme such as AzureServicePrincipalCert lowercases to a name starting with
            // azureserviceprincipal and gives CLIENT; any other scheme gives CODE.
            String grant = ConfigUtil.defaultIfEmpty(settings.get("GrantType"), conn.getProperty("OAuthGrantType"));
            if (ConfigUtil.isNullOrEmpty(grant)) {
                grant = ConfigUtil.defaultIfEmpty(conn.getProperty("AuthScheme"), "").toLowerCase().startsWith("azureserviceprincipal") ? "CLIENT" : "CODE";
            }
            client.setGrantType(grant);
            String tokenUrl = settings.get("OAuthAccessTokenUrl");
            // The PASSWORD grant passes User, Password and the scope as call arguments, so scope
            // is not set as a separate parameter on this path.
            if (grant.equalsIgnoreCase("PASSWORD")) {
                client.requestTokenWithPassword(tokenUrl, conn.getProperty("User"), conn.getProperty("Password"), settings.get("scope"),
                        new Hashtable(), false);
            } else {
                if (!ConfigUtil.isNullOrEmpty(settings.get("scope"))) {
                    client.setParameter("scope", settings.get("scope"));
                }
                // Only the CODE grant sends the stored verifier; every other grant sets it to
                // null.
                client.setCodeVerifier(grant.equalsIgnoreCase("CODE") ? conn.getProperty(VERIFIER) : null);
                client.requestAccessToken(tokenUrl, settings.get("Verifier"), settings.get("OAuthRefreshToken"), false, false, true, null, null,
                        new Hashtable());
            }
            session.putString("OAuthAccessToken", client.getToken());
            // Reply fields are scanned by index and matched in any case. Only refresh_token and
            // expires_in are pushed, under the names OAuthRefreshToken and ExpiresIn, so a reply
            // without them pushes only the access token.
            for (int i = 0; i < client.getParameterCount(); i++) {
                String name = client.getParameterName(i);
                if (name.equalsIgnoreCase("refresh_token") || name.equalsIgnoreCase("expires_in")) {
                    session.putString(name.equalsIgnoreCase("expires_in") ? "ExpiresIn" : "OAuthRefreshToken", client.getParameterValue(i));
                }
            }
        }
        session.commit();
    }

    @Override
    public String getDescription() {
        return "OAuth";
    }
}
