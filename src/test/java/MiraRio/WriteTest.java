/*
 * Tests the write statements by running SQL through JDBC connections from SelectTest.connect, then
 * checking the outcome with SelectTest.rows or by reading GraphStandIn's db map and request log
 * directly. Every test gets the seed data again from startGraph before it runs, so one test's
 * writes never reach another. The error helper turns a failing statement into its exception
 * message, so tests can compare the exact error text.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;

/** INSERT, UPDATE, DELETE, GETDELETED and FetchAdditionalUserFields, through JDBC against the Graph stand-in. */
public class WriteTest {
    @AfterClass
    public static void stopGraph() {
        SelectTest.stopGraph();
    }

    @Before
    public void freshData() throws Exception {
        SelectTest.startGraph(); // each test starts from the seed
    }

    /**
     * Runs one statement on a new default connection and returns its SQLException message, or null
     * when it succeeds; an assertEquals against null then fails and shows that no error was
     * raised.
     */
    private static String error(String sql) {
        try (Connection c = SelectTest.connect("")) {
            c.createStatement().execute(sql);
        } catch (SQLException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void insertCreatesTheRow() throws Exception {
        try (Connection c = SelectTest.connect("")) {
            Statement s = c.createStatement();
            assertEquals(1, s.executeUpdate("INSERT INTO Users (DisplayName, UserPrincipalName, MailNickname, AccountEnabled, PasswordProfile_Password)"
                    + " VALUES ('Pat Doe', 'pat@contoso.example', 'pat', true, 'Secret1!')"));
            PreparedStatement p = c.prepareStatement("INSERT INTO Domains (Id) VALUES (?)");
            p.setString(1, "new.example");
            // execute gives false because an INSERT produces an update count rather than a result
            // set, and the count is then read with getUpdateCount.
            assertFalse(p.execute());
            assertEquals(1, p.getUpdateCount());
        }
        assertEquals(List.of("Pat Doe|true|pat"), SelectTest.rows("", "SELECT DisplayName, AccountEnabled, MailNickname FROM Users WHERE UserPrincipalName = 'pat@contoso.example'"));
        // get(0) relies on the insert having made exactly one matching row; that Id is the key
        // into the users map of GraphStandIn.db.
        String id = SelectTest.rows("", "SELECT Id FROM Users WHERE UserPrincipalName = 'pat@contoso.example'").get(0);
        assertEquals("Secret1!", GraphStandIn.db.get("users").get(id).get("_password")); // the password went as passwordProfile.password
        assertEquals(List.of("new.example"), SelectTest.rows("", "SELECT Id FROM Domains WHERE Id = 'new.example'"));
        // Id is the only column Domains needs here, so an insert that leaves it out is refused
        // before anything is written.
        assertEquals("Column Id is required", error("INSERT INTO Domains (IsDefault) VALUES (true)"));
        assertEquals("This table does not support 'inserts'.", error("INSERT INTO Organization (DisplayName) VALUES ('x')"));
        assertEquals("The column Nickname does not exist in the table Users.", error("INSERT INTO Users (Nickname) VALUES ('x')"));
    }

    @Test
    public void updateChangesTheRowOfTheId() throws Exception {
        try (Connection c = SelectTest.connect("")) {
            PreparedStatement p = c.prepareStatement("UPDATE Users SET DisplayName = ?, JobTitle = NULL WHERE Id = ?");
            p.setString(1, "Nestor W.");
            p.setString(2, "u3");
            assertEquals(1, p.executeUpdate());
        }
        // A second connection with ValidWriteStatusCodes set shows that an update still counts one
        // row with that property given.
        try (Connection c = SelectTest.connect("ValidWriteStatusCodes=200-299")) {
            assertEquals(1, c.createStatement().executeUpdate("UPDATE Users SET Department = 'Operations' WHERE Id = 'u3'"));
        }
        // Setting JobTitle to NULL reads back as the text null in the pipe-joined row.
        assertEquals(List.of("Nestor W.|null|Operations"), SelectTest.rows("", "SELECT DisplayName, JobTitle, Department FROM Users WHERE Id = 'u3'"));
        // Updates find their row only by Id, so a WHERE on any other column is rejected; the
        // message spells the column in lower case.
        assertEquals("Column id is required", error("UPDATE Users SET DisplayName = 'x' WHERE DisplayName = 'Lee Gu'"));
        assertTrue(error("UPDATE Users SET DisplayName = 'x' WHERE Id = 'nobody'").startsWith("Request_ResourceNotFound: Resource 'nobody' does not exist"));
    }

    @Test
    public void deletedGroupsAreListedByGetDeleted() throws Exception {
        try (Connection c = SelectTest.connect("DefaultGroups=AllGroups")) {
            // The same DefaultGroups setting is used for the check below, so g2's absence there
            // comes from the delete and not from a narrower group list.
            assertEquals(1, c.createStatement().executeUpdate("DELETE FROM Groups WHERE Id = 'g2'"));
        }
        assertEquals(List.of(), SelectTest.rows("DefaultGroups=AllGroups", "SELECT Id FROM Groups WHERE Id = 'g2'"));
        assertEquals(List.of("g2"), SelectTest.rows("", "GETDELETED FROM Groups"));
        assertEquals(List.of(), SelectTest.rows("", "GETDELETED FROM Users"));
        assertEquals("This table does not support 'GetDeleted'.", error("GETDELETED FROM Devices"));
        // Deleting g2 again fails as not found, because the first delete already removed it.
        assertTrue(error("DELETE FROM Groups WHERE Id = 'g2'").startsWith("Request_ResourceNotFound"));
    }

    @Test
    public void fetchAdditionalUserFieldsReadsTheIncludedFields() throws Exception {
        // The log is cleared first so that the request checked below must come from this EXEC.
        GraphStandIn.requests.clear();
        assertEquals(List.of("Alex Wilber|alex@contoso.example"),
                SelectTest.rows("", "EXEC FetchAdditionalUserFields UserId='u1', IncludeFields='displayName,userPrincipalName'"));
        // IncludeFields become the $select of a single GET on that user.
        assertTrue(GraphStandIn.requests.contains("GET /v1.0/users/u1?$select=displayName,userPrincipalName"));
        assertTrue(error("EXEC FetchAdditionalUserFields UserId='nobody'").startsWith("User not found"));
        assertEquals("Only one of IncludeFields and ExcludeFields can be specified.",
                error("EXEC FetchAdditionalUserFields UserId='u1', IncludeFields='mail', ExcludeFields='id'"));
    }
}
