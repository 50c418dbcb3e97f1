/*
 * Runs SQL through JDBC against the Graph server that SelectTest starts once for this class,
 * checking returned rows, exception types and messages. Most checks use SelectTest.rows, which
 * takes a connection-string fragment and a query and returns each row as a pipe-joined string with
 * null written as null. The fragment is how a test sets a property such as Verbosity, which then
 * appears in the connection-property views. Statements the driver cannot run are still parsed, and
 * the tests check both the parsed statement and the refusal.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** System queries through AzureAdMetadataSource and the statements other than SELECT and the writes, through JDBC. */
public class SystemQueryTest {
    @BeforeClass
    public static void startGraph() throws Exception {
        SelectTest.startGraph();
    }

    @AfterClass
    public static void stopGraph() {
        SelectTest.stopGraph();
    }

    @Test
    public void systemTablesAreRead() throws Exception {
        // Users is listed as a TABLE row.
        assertTrue(SelectTest.rows("", "SELECT * FROM sys_tables").contains("null|null|null|TABLE|Users"));
        // The Id key column of Users is reported as id with IsKey true, and Domains.isDefault
        // keeps its boolean system type.
        assertEquals(List.of("id|true"), SelectTest.rows("", "SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'Users' AND ColumnName = 'Id'"));
        assertEquals(List.of("isDefault|boolean"), SelectTest.rows("", "SELECT ColumnName, SystemDataType FROM sys_tablecolumns WHERE TableName = 'Domains' AND ColumnName = 'isDefault'"));
    }

    @Test
    public void connectionPropertiesAreAView() throws Exception {
        // A property set in the connection string shows up as a row of the view.
        assertEquals(List.of("Verbosity|4"), SelectTest.rows("Verbosity=4;", "SELECT Name, Value FROM sys_connection_props WHERE Name = 'Verbosity'"));
        // Exactly one property name starting with OAuth is listed.
        assertEquals(List.of("1"), SelectTest.rows("", "SELECT COUNT(*) FROM sys_connection_properties WHERE Name LIKE 'OAuth%'"));
    }

    @Test
    public void systemFunctionsAreEvaluated() throws Exception {
        assertEquals(List.of("Verbosity|int|0"), SelectTest.rows("Verbosity=4;",
                "SELECT Name, _EF_DATA_TYPE_(Value), _EF_GET_SCALE_(Value) AS Scale FROM sys_connection_props WHERE Name = 'Verbosity'"));
        // Numeric arguments are read as java.sql.Types codes: 7 (REAL) gives real, 8 (DOUBLE)
        // gives double, NULL gives varchar, and 93 (TIMESTAMP) has scale 3.
        assertEquals(List.of("real|double|varchar|3|id"), SelectTest.rows("",
                "SELECT _EF_DATA_TYPE_(7), _EF_DATA_TYPE_(8), _EF_DATA_TYPE_(NULL), _EF_GET_SCALE_(93), ColumnName FROM sys_tablecolumns WHERE TableName = 'Users' AND ColumnName = 'Id'"));
        // on a table of Graph, beside its columns
        assertEquals(List.of("u1|bigint"), SelectTest.rows("", "SELECT Id, _EF_DATA_TYPE_(-5) FROM Users WHERE Id = 'u1'"));
    }

    @Test
    public void viewsWithoutRowsAndUnknownSystemTablesAreRefused() throws Exception {
        // Each of these views is refused with SQLFeatureNotSupportedException and a message naming
        // the view.
        for (String view : new String[] {"sys_sqlinfo", "sys_information", "sys_connection_hierarchy", "sys_options"}) {
            SQLException e = assertThrows(SQLFeatureNotSupportedException.class, () -> SelectTest.rows("", "SELECT * FROM " + view));
            assertEquals("SELECT from " + view + " is not supported.", e.getMessage());
        }
        // An unknown sys_ name fails with a plain SQLException that names the table in brackets.
        assertTrue(assertThrows(SQLException.class, () -> SelectTest.rows("", "SELECT * FROM sys_nothing")).getMessage().contains("[sys_nothing] not found"));
    }

    @Test
    public void commitAndRollbackChangeNothing() throws Exception {
        try (Connection c = SelectTest.connect("")) {
            Statement s = c.createStatement();
            // COMMIT and ROLLBACK as statements report zero changed rows, the JDBC commit and
            // rollback calls do not throw, and auto-commit stays on.
            assertEquals(0, s.executeUpdate("COMMIT"));
            assertEquals(0, s.executeUpdate("ROLLBACK"));
            c.commit();
            c.rollback();
            assertTrue(c.getAutoCommit());
        }
    }

    @Test
    public void otherStatementsAreReadAndRefused() throws Exception {
        // Each case holds the SQL, the statement class Query.parse must produce, and the keyword
        // expected in the refusal message.
        Object[][] cases = {
            {"CREATE SCHEMA IF NOT EXISTS Archive", CreateSchemaStatement.class, "CREATESCHEMA"},
            {"MEMORYQUERY Recent", StatementWithName.class, "MEMORYQUERY"},
            {"LOADMEMORYQUERY Recent", NamedEntity.class, "LOADMEMORYQUERY"},
            {"SELECT Id, DisplayName INTO [Copy] FROM Users WHERE Id = 'u1'", SelectIntoStatement.class, "SELECTINTO"},
        };
        try (Connection c = SelectTest.connect("")) {
            for (Object[] k : cases) {
                assertEquals(k[1], Query.parse((String) k[0]).getStatement().getClass());
                SQLException e = assertThrows(SQLFeatureNotSupportedException.class, () -> c.createStatement().execute((String) k[0]));
                assertEquals(k[2] + " statement is not supported.", e.getMessage());
            }
        }
        // The parsed statements still expose their parts even though execution is refused.
        CreateSchemaStatement schema = Query.parse("CREATE SCHEMA IF NOT EXISTS Archive").asCreateSchema();
        assertTrue(schema.isIfNotExists());
        assertEquals("Archive", schema.getSchemaName());
        SelectIntoStatement into = Query.parse("SELECT Id, DisplayName INTO [Copy] FROM Users WHERE Id = 'u1'").asSelectInto();
        assertEquals("Copy", into.getIntoTable().getName());
        assertEquals("Users", into.getTableName());
        assertEquals(List.of("Id", "DisplayName"), into.getSelectList());
        assertNotNull(into.getWhere());
        assertEquals("Recent", Query.parse("MEMORYQUERY Recent").asMemoryQuery().getName());
    }
}
