/*
 * Checks the JDBC driver's connection-string parsing, property defaults, the methods it rejects,
 * and the checks that procedure calls pass through before any script runs. Each failing statement
 * is expected to fail at execute time, and assertFails requires the SQLException message to
 * contain the given text.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import org.junit.Test;

public class JdbcDriverTest {
    private static void assertFails(PreparedStatement statement, String message) {
        try {
            statement.execute();
            fail(message);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void urlPropertiesAndUnsupportedMethods() throws Exception {
        Properties info = new Properties();
        info.setProperty("OAuthAccessToken", "given");
        info.setProperty("User", "me");
        // After "jdbc:azuread:", properties are separated by ';', names ignore case and
        // surrounding spaces, and a value may itself contain '=' (a.b=). The URL value wins over
        // the one in Properties, AzureEnvironment defaults to GLOBAL, and User from Properties is
        // reported as the user name.
        Connection c = DriverManager.getConnection("jdbc:azuread: oauthaccesstoken = a.b=; Other=x;", info);
        JdbcConnection connection = (JdbcConnection) c;
        assertEquals("a.b=", connection.getProperty("OAuthAccessToken"));
        assertEquals("x", connection.getProperty("other"));
        assertEquals("GLOBAL", connection.getProperty("AzureEnvironment"));
        assertEquals("me", c.getMetaData().getUserName());
        // A URL with another prefix returns null, so DriverManager can offer it to other drivers.
        assertNull(new AzureAdDriver().connect("jdbc:other:a=b", info));
        try {
            // A property name with no '=' and value is rejected with SQLException.
            DriverManager.getConnection("jdbc:azuread:OAuthAccessToken");
            fail("a property needs a value");
        } catch (SQLException expected) {
        }
        try {
            c.getMetaData().getImportedKeys(null, null, "Users");
            fail("getImportedKeys");
        } catch (SQLFeatureNotSupportedException expected) {
        }
        try {
            c.setSavepoint();
            fail("setSavepoint");
        } catch (SQLFeatureNotSupportedException expected) {
        }
        // A statement prepared before close fails when executed afterwards.
        PreparedStatement p = c.prepareStatement("EXEC X");
        c.close();
        assertFails(p, "The statement is closed.");
    }

    @Test
    public void procedureArgumentsAreCheckedBeforeTheScriptRuns() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:azuread:OAuthAccessToken=t");
        // A procedure call with too few arguments, an unknown procedure and an unsupported
        // statement are each reported when executed.
        assertFails(c.prepareStatement("CALL AddGroupOwner('g1')"),
                "The number of parameters specified does not match the number of required parameters");
        assertFails(c.prepareStatement("EXEC NoSuchProcedure a='1'"), "The \"NoSuchProcedure\" Stored Procedure is not found.");
        assertFails(c.prepareStatement("DROP TABLE Users"), "This query is not supported");
        // The placeholders bind by position. With only the first bound, the error names the
        // missing parameter @OwnerId; after clearParameters, binding only the second reports
        // position 1 as unbound.
        PreparedStatement p = c.prepareCall("{call AddGroupOwner(?, ?)}");
        p.setString(1, "g1");
        assertFails(p, "Unable to bind the parameter: @OwnerId.");
        p.clearParameters();
        p.setString(2, "u4");
        assertFails(p, "Unable to bind the parameter: 1.");
    }
}
