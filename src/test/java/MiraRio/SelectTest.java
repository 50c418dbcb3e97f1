/*
 * Runs SQL through DriverManager with a "jdbc:azuread:" URL against the server that GraphStandIn
 * starts, and checks both the rows and the Graph reads logged in GraphStandIn.requests. The static
 * start, stop, connect and rows methods are shared with ScriptOpsTest. The tests cover WHERE,
 * ORDER BY and LIMIT sent as $filter, $orderby and $top, paging through next links, conditions the
 * driver evaluates itself, counts, manager columns, the base tables and their errors, metadata and
 * system tables, three-valued null logic, parameter binding, and the metadata cache.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SELECT from the base tables and the driver's metadata, through JDBC against the Graph stand-in. */
public class SelectTest {
    @BeforeClass
    public static void startGraph() throws Exception {
        // start returns the server's URL, and the driver reads it from "azuread.graphurl".
        System.setProperty("azuread.graphurl", GraphStandIn.start(0));
    }

    @AfterClass
    public static void stopGraph() {
        // Clearing the property keeps the URL from reaching test classes that run later.
        System.clearProperty("azuread.graphurl");
        GraphStandIn.stop();
    }

    static Connection connect(String properties) throws SQLException {
        // Extra connection properties follow the token after ";", as in "DefaultGroups=AllGroups".
        return DriverManager.getConnection("jdbc:azuread:OAuthAccessToken=" + GraphStandIn.adminToken + ";" + properties);
    }

    /** The rows of the query, each its values joined by "|". */
    private static List<String> rows(String sql) throws SQLException {
        return rows("", sql);
    }

    static List<String> rows(String properties, String sql) throws SQLException {
        try (Connection c = connect(properties)) {
            ResultSet rs = c.createStatement().executeQuery(sql);
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // Columns count from 1. A SQL NULL read by getString is appended as "null", which
                // is why rows such as "u3|null|null" appear.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
            return rows;
        }
    }

    /** The Graph reads of the users collection since the last call, their query decoded. */
    private static List<String> userReads() {
        List<String> reads = new ArrayList<String>();
        // Only user-collection GETs are kept, URL-decoded so the tests can compare $filter text
        // literally.
        for (String r : GraphStandIn.requests) {
            if (r.startsWith("GET /v1.0/users")) {
                reads.add(URLDecoder.decode(r, StandardCharsets.UTF_8));
            }
        }
        // Clearing the log makes each call return only the reads made since the previous call, so
        // the tests call it right after each query they check.
        GraphStandIn.requests.clear();
        return reads;
    }

    @Test
    public void whereOrderAndLimitGoToGraph() throws Exception {
        GraphStandIn.requests.clear();
        assertEquals(List.of("u1|Alex Wilber"), rows("SELECT Id, DisplayName FROM Users WHERE DisplayName = 'Alex Wilber'"));
        // An equality becomes an OData eq filter on the Graph property displayName.
        assertTrue(userReads().get(0).contains("$filter=displayName eq 'Alex Wilber'"));
        assertEquals(List.of("Adele Vance", "Alex Wilber", "Allan Deyoung"), rows("SELECT DisplayName FROM Users WHERE DisplayName LIKE 'A%' ORDER BY DisplayName"));
        // A prefix LIKE becomes startswith, and ORDER BY becomes $orderby in the same read.
        assertTrue(userReads().get(0).contains("$filter=startswith(displayName, 'A')&$orderby=displayName"));
        assertEquals(List.of("Nestor Wilke", "Megan Bowen"), rows("SELECT DisplayName FROM Users ORDER BY DisplayName DESC LIMIT 2"));
        List<String> reads = userReads();
        assertEquals(1, reads.size());
        // Descending order and LIMIT 2 are sent together as desc and $top=2, so a single read is
        // enough.
        assertTrue(reads.get(0).contains("$orderby=displayName desc&$top=2"));
        // The alias n orders like DisplayName, and OFFSET 3 skips the first three names of the
        // descending list.
        assertEquals(List.of("Isaiah Langer", "Diego Siciliani"), rows("SELECT DisplayName AS n FROM Users ORDER BY n DESC LIMIT 2 OFFSET 3"));
    }

    @Test
    public void theNextLinkIsFollowedToTheLastPage() throws Exception {
        GraphStandIn.requests.clear();
        // Eight users come back over two reads, and the second read carries the $skiptoken taken
        // from the first page's next link.
        assertEquals(8, rows("SELECT Id FROM Users").size());
        List<String> reads = userReads();
        assertEquals(2, reads.size());
        assertTrue(reads.get(1).contains("$skiptoken=4"));
    }

    @Test
    public void conditionsGraphCantRunAreEvaluatedByTheDriver() throws Exception {
        GraphStandIn.requests.clear();
        // '%Wil%' is not a prefix and IN is not sent either, so no read carries a $filter and the
        // driver filters the rows. 'nobody' simply matches no row.
        assertEquals(List.of("Alex Wilber", "Nestor Wilke"), rows("SELECT DisplayName FROM Users WHERE DisplayName LIKE '%Wil%' ORDER BY DisplayName"));
        assertEquals(List.of("u1", "u3"), rows("SELECT Id FROM Users WHERE Id IN ('u3', 'u1', 'nobody') ORDER BY Id"));
        for (String read : userReads()) {
            assertFalse(read, read.contains("$filter"));
        }
        // NOT and an OR that includes IS NULL are evaluated by the driver: only u6 is disabled and
        // in HR or without a department.
        assertEquals(List.of("u6"), rows("SELECT Id FROM Users WHERE NOT (accountEnabled = true) AND (Department = 'HR' OR Department IS NULL)"));
        assertEquals(List.of("u5"), rows("SELECT Id FROM Users WHERE DisplayName LIKE 'A%' AND Department = 'IT' AND createdDateTime > '2024-01-01'"));
        List<String> reads = userReads();
        String last = reads.get(reads.size() - 1);
        // In an AND, the parts Graph can take are sent, each in parentheses and joined by "and",
        // while the date comparison stays with the driver.
        assertTrue(last, last.contains("$filter=(startswith(displayName, 'A')) and (department eq 'IT')&") && !last.contains("createdDateTime g"));
    }

    @Test
    public void countAndManagerColumns() throws Exception {
        GraphStandIn.requests.clear();
        assertEquals(List.of("8"), rows("SELECT COUNT(*) FROM Users"));
        // A COUNT(*) with no condition reads /users/$count.
        assertTrue(userReads().get(0).startsWith("GET /v1.0/users/$count"));
        assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM Users WHERE DisplayName LIKE 'A%'"));
        // The count stays right when the LIKE cannot be sent: Alex Wilber and Nestor Wilke give 2.
        assertEquals(List.of("2"), rows("SELECT COUNT(*) FROM Users WHERE DisplayName LIKE '%Wil%'"));
        // Drains the log so that the manager query's read comes first.
        userReads();
        // Manager_ columns come from expanding the manager, and u3 has none, so both of its values
        // read as null.
        assertEquals(List.of("u1|Megan Bowen|u2", "u3|null|null"),
                rows("SELECT Id, Manager_DisplayName, Manager_Id FROM Users WHERE Id IN ('u1', 'u3') ORDER BY Id"));
        assertTrue(userReads().get(0).contains("$expand=manager"));
    }

    @Test
    public void eachBaseTableReturnsItsRows() throws Exception {
        assertEquals(List.of("contoso.example", "fabrikam.example", "northwind.example", "sales.contoso.example"), rows("SELECT Id FROM Domains ORDER BY Id"));
        assertEquals(List.of("d1|Windows", "d2|iOS"), rows("SELECT Id, OperatingSystem FROM Devices ORDER BY Id"));
        assertEquals(List.of("g3", "g4"), rows("SELECT Id FROM Groups ORDER BY Id"));
        // By default Groups returns only g3 and g4, while DefaultGroups=AllGroups returns all
        // four.
        assertEquals(List.of("g1", "g2", "g3", "g4"), rows("DefaultGroups=AllGroups", "SELECT Id FROM Groups ORDER BY Id"));
        assertEquals(List.of("app-desktop", "app-sync"), rows("SELECT Id FROM Applications ORDER BY Id"));
        assertEquals(rows("SELECT * FROM Domains ORDER BY Id"), rows("SELECT d.* FROM Domains d ORDER BY Id"));
        assertEquals(List.of("Contoso|US"), rows("SELECT DisplayName, CountryLetterCode FROM Organization"));
        assertEquals(List.of("true"), rows("SELECT features_passwordSyncEnabled FROM OnPremisesDirectorySynchronization"));
        try (Connection c = connect("")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Users WHERE Id = 'u4'");
            assertTrue(rs.next());
            assertEquals(Boolean.TRUE, rs.getObject("accountEnabled"));
            // Both dates are taken in UTC, so the check does not depend on the JVM's default time
            // zone.
            assertEquals(Timestamp.valueOf("2023-06-05 00:00:00").toLocalDateTime().toLocalDate(), ((Timestamp) rs.getObject("createdDateTime")).toInstant().atZone(java.time.ZoneOffset.UTC).toLocalDate());
            assertFalse(rs.next());
        }
    }

    @Test
    public void unknownColumnsAndTablesAreTheDriversErrors() throws Exception {
        // Each pair holds a query and the exact SQLException message. The last pair shows that
        // GroupMembers refuses a condition it cannot send instead of evaluating it itself.
        for (String[] bad : new String[][] {{"SELECT Nope FROM Users", "Unknown column 'Nope'."}, {"SELECT Id FROM Users WHERE Nope = 1", "Unknown column 'Nope'."},
                {"SELECT Id FROM Users ORDER BY Nope", "Unknown column 'Nope'."}, {"SELECT Id FROM Nope", "Table or view [Nope] not found."},
                {"SELECT Id, COUNT(*) FROM Users", "The column Id must be in an aggregate function."},
                {"SELECT MemberId FROM GroupMembers WHERE NOT (GroupId = 'g3')", "The condition of the query can't be sent to the table GroupMembers."}}) {
            try {
                rows(bad[0]);
                fail(bad[0]);
            } catch (SQLException e) {
                assertEquals(bad[0], bad[1], e.getMessage());
            }
        }
    }

    @Test
    public void metadataListsTablesColumnsAndProcedures() throws Exception {
        try (Connection c = connect("")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<String>(), views = new ArrayList<String>();
            // A null type list returns tables and views alike, and the loop splits them by
            // TABLE_TYPE.
            ResultSet rs = md.getTables(null, null, "%", null);
            while (rs.next()) {
                (rs.getString("TABLE_TYPE").equals("TABLE") ? tables : views).add(rs.getString("TABLE_NAME"));
            }
            // The expected order is the driver's listing order, not alphabetical.
            assertEquals(List.of("Domains", "Devices", "Groups", "Users", "Applications", "OnPremisesDirectorySynchronization", "Organization"), tables);
            assertEquals(37, views.size());
            assertTrue(views.contains("GroupMembers") && views.contains("MFAStatuses"));

            List<String> columns = new ArrayList<String>();
            // Column names use Graph's property spelling, such as "displayName", alongside joined
            // columns like Manager_DisplayName.
            rs = md.getColumns(null, null, "Users", null);
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("DATA_TYPE"));
            }
            assertTrue(columns.toString(), columns.containsAll(List.of("id:" + Types.VARCHAR, "displayName:" + Types.VARCHAR, "accountEnabled:" + Types.BOOLEAN,
                    "createdDateTime:" + Types.TIMESTAMP, "assignedLicenses:" + Types.VARCHAR,
                    "Manager_DisplayName:" + Types.VARCHAR)));
            List<String> sysColumns = new ArrayList<String>();
            for (String row : rows("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Users'")) {
                sysColumns.add(row);
            }
            List<String> names = new ArrayList<String>();
            columns.forEach(col -> names.add(col.substring(0, col.indexOf(':'))));
            // sys_tablecolumns lists the same names in the same order as getColumns.
            assertEquals(names, sysColumns);
            rs = md.getPrimaryKeys(null, null, "Users");
            assertTrue(rs.next());
            assertEquals("id", rs.getString("COLUMN_NAME"));

            List<String> procedures = new ArrayList<String>();
            rs = md.getProcedures(null, null, "%");
            while (rs.next()) {
                procedures.add(rs.getString("PROCEDURE_NAME"));
            }
            assertTrue(procedures.contains("AddGroupOwner") && procedures.contains("GetOAuthAccessToken"));
            // Procedures starting with SYS_ are left out of getProcedures, although EXEC still
            // runs SYS_CLEARMETADATACACHE below.
            assertFalse(procedures.toString(), procedures.stream().anyMatch(p -> p.toUpperCase().startsWith("SYS_")));
            List<String> parameters = new ArrayList<String>();
            rs = md.getProcedureColumns(null, null, "AddGroupOwner", null);
            while (rs.next()) {
                parameters.add(rs.getString("COLUMN_NAME") + ":" + rs.getShort("COLUMN_TYPE"));
            }
            // Both inputs are reported as procedureColumnIn and the Success output as
            // procedureColumnResult, in declaration order.
            assertEquals(List.of("GroupId:" + DatabaseMetaData.procedureColumnIn, "OwnerId:" + DatabaseMetaData.procedureColumnIn,
                    "Success:" + DatabaseMetaData.procedureColumnResult), parameters);
        }
        assertTrue(rows("SELECT TableName, TableType FROM sys_tables").containsAll(List.of("Users|TABLE", "GroupMembers|VIEW")));
        assertEquals(List.of("Users|id|true"), rows("SELECT TableName, ColumnName, IsPrimary FROM sys_indexes WHERE TableName = 'Users'"));
        // With a valid token, sys_connect returns no rows.
        assertEquals(List.of(), rows("SELECT * FROM sys_connect"));
    }

    @Test
    public void nullsAreUnknownParametersBindAndLimitStopsThePaging() throws Exception {
        // Comparing a null Manager_Id is unknown and NOT keeps it unknown, so users without a
        // manager drop out and only u1 remains. The IN with NULL behaves the same way.
        assertEquals(List.of("u1"), rows("SELECT Id FROM Users WHERE NOT (Manager_Id <> 'u2')"));
        assertEquals(List.of("u1"), rows("SELECT Id FROM Users WHERE Manager_Id IN ('u2', NULL)"));
        assertEquals(List.of("admin", "u3", "u4", "u7"), rows("SELECT Id FROM Users WHERE Manager_Id IS NULL ORDER BY Id"));
        try (Connection c = connect("")) {
            java.sql.PreparedStatement p = c.prepareStatement("SELECT DisplayName, createdDateTime FROM Users WHERE Id = ?");
            p.setString(1, "u4");
            ResultSet rs = p.executeQuery();
            assertTrue(rs.next());
            assertEquals("Lee Gu", rs.getString(1));
            // getString on createdDateTime gives the ISO-8601 text with "Z".
            assertEquals("2023-06-05T12:00:00Z", rs.getString(2));
            p.clearParameters();
            try {
                // After clearParameters, ?1 is unbound and execution fails instead of sending
                // null.
                p.executeQuery();
                fail();
            } catch (SQLException e) {
                assertEquals("Unable to bind the parameter: ?1.", e.getMessage());
            }
        }
        GraphStandIn.requests.clear();
        // Pages hold four users, as the $skiptoken=4 above shows. LIMIT 5 needs a second read but
        // LIMIT 3 does not, so paging stops once the limit is met.
        assertEquals(5, rows("SELECT Id FROM Users LIMIT 5").size());
        assertEquals(2, userReads().size());
        assertEquals(3, rows("SELECT Id FROM Users LIMIT 3").size());
        assertEquals(1, userReads().size());
    }

    @Test
    public void graphsErrorsAreTheDriversAndTheMetadataCacheClears() throws Exception {
        // With a bad token, the server's error code and message become the SQLException message,
        // even for sys_connect.
        try (Connection c = DriverManager.getConnection("jdbc:azuread:OAuthAccessToken=nope;")) {
            for (String sql : new String[] {"SELECT Id FROM Domains", "SELECT * FROM sys_connect"}) {
                try {
                    c.createStatement().executeQuery(sql).next();
                    fail(sql);
                } catch (SQLException e) {
                    assertEquals(sql, "InvalidAuthenticationToken: Access token validation failure. Invalid audience.", e.getMessage());
                }
            }
        }
        try (Connection c = connect("")) {
            GraphStandIn.requests.clear();
            c.getMetaData().getColumns(null, null, "Users", null).close();
            c.getMetaData().getColumns(null, null, "Groups", null).close();
            c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE");
            c.getMetaData().getColumns(null, null, "Users", null).close();
            // The Users and Groups lookups share one $metadata fetch. After the cache is cleared,
            // the next lookup fetches again, which makes two fetches in all.
            assertEquals(2, GraphStandIn.requests.stream().filter(r -> r.contains("$metadata")).count());
        }
    }
}
