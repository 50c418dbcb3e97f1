/*
 * Drives the OAuth procedures through JDBC against the endpoint that GraphStandIn.start returns,
 * shared by the whole class. Class setup points both azuread.graphurl and azuread.loginurl at that
 * endpoint, so login traffic and API calls land in the same place, and teardown clears both
 * properties. The tests cover authorization and admin-consent URLs, the code grant with PKCE,
 * client credentials, refresh tokens and OAuth 1 signing. Each token obtained is proved usable by
 * a real write through assertWorks.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OAuthProceduresTest {
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // The returned base URL must end with a slash, since the expected authorize URL is built
        // as url followed by the path.
        url = GraphStandIn.start(0);
        System.setProperty("azuread.graphurl", url);
        System.setProperty("azuread.loginurl", url);
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("azuread.graphurl");
        System.clearProperty("azuread.loginurl");
        GraphStandIn.stop();
    }

    /**
     * Fails the test when the query yields no row, and otherwise returns the result set positioned
     * on its first row.
     */
    private static ResultSet exec(Connection c, String sql) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs;
    }

    /**
     * Returns the driver's error text, or null if the statement succeeded, so a test can assert on
     * the message of an expected failure.
     */
    private static String error(Connection c, String sql) {
        try {
            exec(c, sql);
        } catch (SQLException e) {
            return e.getMessage();
        }
        return null;
    }

    /**
     * A token counts as working when it can add an owner to g2. The owner is removed again
     * afterwards, so g2 is left without u4.
     */
    private static void assertWorks(String token) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:azuread:OAuthAccessToken=" + token + ";");
        assertEquals("True", exec(c, "EXEC AddGroupOwner GroupId='g2', OwnerId='u4'").getString("Success"));
        exec(c, "EXEC RemoveGroupOwner GroupId='g2', OwnerId='u4'");
    }

    @Test
    public void authorizationUrlAndCodeGrantWithPkce() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:azuread:OAuthClientId=client-desktop;");
        String auth = exec(c, "EXEC GetOAuthAuthorizationURL CallbackUrl='http://localhost:33333', State='s1'").getString("URL");
        // The code_challenge value itself is never compared; only the fixed text before and after
        // it is checked.
        assertTrue(auth, auth.startsWith(url + "common/oauth2/v2.0/authorize?scope=offline_access+https%3A%2F%2Fgraph.microsoft.com%2F.default&state=s1"
                + "&client_id=client-desktop&response_type=code&redirect_uri=http%3A%2F%2Flocalhost%3A33333&code_challenge="));
        assertTrue(auth, auth.endsWith("&code_challenge_method=S256"));
        HttpURLConnection login = (HttpURLConnection) new URL(auth).openConnection();
        // Redirects are not followed, so the Location header that carries the code to the callback
        // can be read instead of being fetched.
        login.setInstanceFollowRedirects(false);
        String location = login.getHeaderField("Location");
        assertTrue(location, location.startsWith("http://localhost:33333?code=") && location.endsWith("&state=s1"));
        // Keeps only the value between "code=" and the next '&'.
        String code = location.replaceAll(".*code=([^&]*).*", "$1");
        // The code is passed as Verifier, together with the same CallbackUrl that built the
        // authorization URL.
        ResultSet token = exec(c, "EXEC GetOAuthAccessToken CallbackUrl='http://localhost:33333', Verifier='" + code + "'");
        assertEquals("3599", token.getString("ExpiresIn"));
        assertNotNull(token.getString("OAuthRefreshToken"));
        assertWorks(token.getString("OAuthAccessToken"));
    }

    @Test
    public void adminConsentUrlAsksForTheAdminScopes() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:azuread:OAuthClientId=client-desktop;");
        String auth = exec(c, "EXEC GetAdminConsentURL CallbackUrl='http://localhost:33333', State='s2'").getString("URL");
        assertTrue(auth, auth.startsWith(url + "common/oauth2/v2.0/authorize?scope=https%3A%2F%2Fgraph.microsoft.com%2Fgroup.readwrite.all+"));
        assertTrue(auth, auth.contains("RoleManagement.ReadWrite.Directory+") && auth.contains("DeviceLocalCredential.Read.All&state=s2&client_id=client-desktop&"));
    }

    @Test
    public void clientCredentialsUseTheDefaultScope() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:azuread:AuthScheme=AzureServicePrincipal;OAuthClientId=client-sync;OAuthClientSecret=sync-secret-1;");
        ResultSet token = exec(c, "EXEC GetOAuthAccessToken");
        // The client-credentials grant yields no refresh token.
        assertNull(token.getString("OAuthRefreshToken"));
        assertWorks(token.getString("OAuthAccessToken"));
        // OAuthJWTCert combined with AuthScheme=AzureAD is refused, with a message that names the
        // scheme to use instead.
        Connection jwt = DriverManager.getConnection("jdbc:azuread:AuthScheme=AzureAD;OAuthJWTCert=cert.pfx;OAuthClientId=client-sync;");
        assertTrue(error(jwt, "EXEC GetOAuthAccessToken").contains("If specifying an OAuthJWTCert set AuthScheme to AzureServicePrincipalCert instead of AzureAD."));
    }

    @Test
    public void refreshGivesANewTokenAndTheServersError() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:azuread:OAuthGrantType=PASSWORD;User=alex@contoso.example;Password=Alex!pass1;OAuthClientId=client-desktop;");
        String refresh = exec(c, "EXEC GetOAuthAccessToken").getString("OAuthRefreshToken");
        ResultSet token = exec(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + refresh + "'");
        // Refresh rotates the token, so the first refresh token is refused afterwards. The
        // server's error code and description reach the SQL error message unchanged.
        assertNotEquals(refresh, token.getString("OAuthRefreshToken"));
        assertWorks(token.getString("OAuthAccessToken"));
        String message = error(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + refresh + "'");
        assertTrue(message, message.contains("invalid_grant: The refresh token is not known or was issued to another client."));
    }

    @Test
    public void eachOAuth1RequestIsSignedAfresh() throws Exception {
        // Builds a self-signed RSA certificate and writes it, with its private key, to a PKCS12
        // file under alias "k" and password "pw", which the RSA-SHA1 method then reads.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=oauth");
        Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(0),
                new Date(4102444800000L), name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) initializes an empty keystore; without it setKeyEntry throws
        // KeyStoreException.
        store.load(null, null);
        store.setKeyEntry("k", keys.getPrivate(), "pw".toCharArray(), new Certificate[] {cert});
        File file = File.createTempFile("oauth", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "pw".toCharArray());
        }
        // Only getAuthorizationHeader is called on this client, and it produces a header string
        // for a method and URL.
        OAuthClient client = new OAuthClient(new HttpRequest(null, null));
        client.setClientId("key");
        client.setClientSecret("secret");
        client.setToken("token");
        client.setKeyStoreFile(file.getPath());
        client.setKeyStoreAlias("k");
        client.setKeyStorePassword("pw");
        for (int method : new int[] {0, 1}) { // HMAC-SHA1, RSA-SHA1
            client.setSignatureMethod(method);
            // The regex extracts the oauth_signature value. The signatures for two URLs differing
            // shows the URL enters each signed base string and no signature is reused across
            // requests.
            String users = client.getAuthorizationHeader("GET", "http://h/users").replaceAll(".*oauth_signature=\"([^\"]*)\".*", "$1");
            String groups = client.getAuthorizationHeader("GET", "http://h/groups").replaceAll(".*oauth_signature=\"([^\"]*)\".*", "$1");
            assertNotEquals(users, groups);
        }
    }
}
