/*
 * Reads every view and child table through JDBC against the Graph server and checks both the rows
 * and, for child tables, which Graph requests were made. GraphStandIn.requests is a static list
 * shared by all tests; reads() drains it, and a test clears it first so a count covers only its
 * own query. Child tables get their parent either from a WHERE condition, from a connection
 * property such as GroupId or DefaultGroups=AllGroups, or by reading each parent. The procedure
 * test changes server data through EXEC and reads it back, so later reads of
 * PhoneAuthenticationMethods or MFAStatuses for u1 see those changes.
 */
package MiraRio;

import static MiraRio.SelectTest.connect;
import static MiraRio.SelectTest.rows;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SELECT from the views and child tables (with the parent join), through JDBC against the Graph stand-in. */
public class ViewsTest {
    @BeforeClass
    public static void startGraph() throws Exception {
        SelectTest.startGraph();
    }

    @AfterClass
    public static void stopGraph() {
        SelectTest.stopGraph();
    }

    /** The Graph reads (path and query) since the last call. */
    private static List<String> reads() {
        // Copies the shared list, drops the $metadata reads, then clears the list so the next call
        // sees only newer requests.
        List<String> reads = new ArrayList<String>(GraphStandIn.requests);
        reads.removeIf(r -> r.contains("$metadata"));
        GraphStandIn.requests.clear();
        return reads;
    }

    @Test
    public void everyViewAnswersSelectStar() throws Exception {
        List<String> views = new ArrayList<String>();
        try (Connection c = connect("")) {
            // The view names come from JDBC metadata rather than a fixed list, and exactly 37 are
            // expected.
            ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] {"VIEW"});
            while (rs.next()) {
                views.add(rs.getString("TABLE_NAME"));
            }
        }
        assertEquals(37, views.size());
        for (String view : views) {
            // Every view is read with DefaultGroups=AllGroups and must return at least one row.
            assertFalse(view, rows("DefaultGroups=AllGroups", "SELECT * FROM " + view).isEmpty());
        }
    }

    @Test
    public void childTablesReadTheParentInTheWhereOrEachParent() throws Exception {
        GraphStandIn.requests.clear();
        assertEquals(List.of("g1|u1"), rows("", "SELECT GroupId, MemberId FROM GroupMembers WHERE GroupId = 'g1'"));
        List<String> reads = reads();
        // A GroupId in the WHERE clause leads to a single request for that group's members.
        assertEquals(1, reads.size());
        assertTrue(reads.get(0), reads.get(0).startsWith("GET /v1.0/groups/g1/members"));
        // With AllGroups and no filter, rows from every group are returned.
        List<String> all = rows("DefaultGroups=AllGroups", "SELECT GroupId, MemberId FROM GroupMembers ORDER BY GroupId, MemberId");
        assertTrue(all.toString(), all.containsAll(List.of("g1|u1", "g2|u2", "g3|admin", "g3|u5")));
        // The GroupId connection property filters the parent the way a WHERE condition does.
        assertEquals(List.of("admin", "u5"), rows("GroupId=g3", "SELECT MemberId FROM GroupMembers ORDER BY MemberId"));

        assertEquals(List.of("u5|au1", "u5|g3", "u5|g4"), rows("", "SELECT UserId, MembershipId FROM UserMemberships WHERE UserId = 'u5' ORDER BY MembershipId"));
        assertEquals(List.of("u5|g3"), rows("", "SELECT UserId, MembershipId FROM UserMemberships WHERE UserId = 'u5' AND MembershipId = 'g3'"));
        // u3 is not u1's manager, so the pair gives no rows.
        assertEquals(List.of(), rows("", "SELECT UserId FROM UserManagers WHERE UserId = 'u1' AND ManagerId = 'u3'"));
        // IN over two users and a LIKE on the child key combine: au1 is dropped by the LIKE.
        assertEquals(List.of("u2|g2", "u5|g3", "u5|g4"), rows("", "SELECT UserId, MembershipId FROM UserMemberships WHERE UserId IN ('u2', 'u5') AND MembershipId LIKE 'g%' ORDER BY UserId, MembershipId"));
        List<String> memberships = rows("", "SELECT UserId, MembershipId FROM UserMemberships");
        assertTrue(memberships.toString(), memberships.containsAll(List.of("u1|g1", "u2|g2", "u5|g3", "admin|g4")));
        // With the current user as default, UserId comes back null and only g3 and g4 are listed.
        assertEquals(List.of("null|g3", "null|g4"), rows("AuthScheme=AzureAD;DefaultUser=CurrentUser", "SELECT UserId, MembershipId FROM UserMemberships ORDER BY MembershipId"));

        List<String> owners = rows("", "SELECT DeviceId, OwnerId FROM DeviceRegisteredOwners ORDER BY DeviceId");
        assertFalse(owners.isEmpty());
        for (String owner : owners) {
            assertTrue(owner, owner.startsWith("d1|") || owner.startsWith("d2|"));
        }
        // Filtering on DeviceId = 'd2' returns the same rows as the d2 rows of the full read.
        assertEquals(owners.stream().filter(o -> o.startsWith("d2|")).toList(), rows("", "SELECT DeviceId, OwnerId FROM DeviceRegisteredOwners WHERE DeviceId = 'd2'"));
    }

    @Test
    public void procedureChangesReadBackAndUnknownParentsGiveNoRows() throws Exception {
        try (Connection c = connect("")) {
            // The changes made by these procedures persist on the server and are seen by the
            // queries below.
            c.createStatement().execute("EXEC AddPhoneAuthenticationMethod UserID='u1', PhoneNumber='+1 2065550199', PhoneType='office'");
            c.createStatement().execute("EXEC UpdateMFAStatus UserID='u1', MFAState='enforced'");
        }
        assertTrue(rows("", "SELECT UserId, phoneNumber, phoneType FROM PhoneAuthenticationMethods WHERE UserId = 'u1'").contains("u1|+1 2065550199|office"));
        assertEquals(List.of("u1|enforced"), rows("", "SELECT UserId, perUserMfaState FROM MFAStatuses WHERE UserId = 'u1'"));
        // An unknown parent, or a user without a manager, gives an empty result rather than an
        // error.
        assertEquals(List.of(), rows("", "SELECT * FROM GroupMembers WHERE GroupId = 'nope'"));
        assertEquals(List.of(), rows("", "SELECT * FROM UserManagers WHERE UserId = 'u3'"));
        assertEquals(List.of("u1|u2|Megan Bowen"), rows("", "SELECT UserId, ManagerId, displayName FROM UserManagers WHERE UserId = 'u1'"));
    }
}
