/*
 * Parses EXEC, CALL and JDBC {call} escapes with Query.parse and parseAll, and checks the table
 * name and schema, argument names and values, and parameter markers. Bad syntax, including
 * malformed DML and SELECT, does not throw but yields an UNPARSED query whose getException is a
 * DataSourceException.
 */
package MiraRio;

import static org.junit.Assert.*;

import org.junit.Test;

public class SqlParserTest {
    /**
     * Returns the argument's value object, or null when the item has no value, as with a NULL
     * argument.
     */
    private static Object value(Statement2 s, int i) {
        SqlValue v = s.getItems().get(i).getValue();
        return v == null ? null : v.getObject();
    }

    @Test
    public void execCallAndEscapeArguments() throws Exception {
        // EXEC argument names keep a leading "@", a doubled quote unescapes to one, and the
        // trailing comment is ignored.
        Query exec = Query.parse("EXECUTE AddGroupOwner GroupId = 'g1', @OwnerId='it''s' -- comment");
        assertEquals(QueryType.EXEC, exec.getType());
        ExecStatement e = exec.getExecStatement();
        assertEquals("AddGroupOwner", e.getTable().getName());
        assertEquals("GroupId", e.getParameterColumns().get(0).getName());
        assertEquals("@OwnerId", e.getParameterColumns().get(1).getName());
        assertEquals("g1", value(e, 0));
        assertEquals("it's", value(e, 1));

        Query call = Query.parse("CALL AzureAD.\"Add Group\"('g1', 2, NULL)");
        assertEquals(QueryType.CALL, call.getType());
        assertEquals("AzureAD", call.getStatement().getTable().getSchema());
        assertEquals("Add Group", call.getStatement().getTable().getName());
        // A numeric literal comes back as the string "2".
        assertEquals("2", value(call.getStatement(), 1));
        assertNull(value(call.getStatement(), 2));

        Query escape = Query.parse(" {call AddGroupOwner(?, ?)} ");
        assertEquals(QueryType.CALL, escape.getType());
        // Markers are named by their position from 1, so the second ? is "?2".
        assertEquals("?2", escape.getStatement().getItems().get(1).getName());
        assertTrue(escape.getStatement().getItems().get(1).isParameterMarker());

        // Splitting happens only on semicolons outside quotes, empty statements are dropped, and
        // each text is trimmed.
        Query[] all = Query.parseAll("EXEC A x='1;2'; ; CALL B()");
        assertEquals(2, all.length);
        assertEquals("EXEC A x='1;2'", all[0].getText());
        assertEquals("CALL B()", all[1].getText());
    }

    @Test
    public void badSyntaxGivesAnUnparsedQueryWithItsError() {
        for (String sql : new String[]{"EXEC", "EXEC X a=", "EXEC X 'a'='b'", "CALL X('a' 'b')", "CALL X('a'",
                "EXEC X a='open", "CALL X() Y", "DELETE Users", "INSERT INTO Users (a, b) VALUES (1)", "UPDATE Users SET a = b", "SELECT * Users", "SELECT a FROM Users WHERE", "{call X(}"}) {
            Query q = Query.parse(sql);
            assertEquals(sql, QueryType.UNPARSED, q.getType());
            assertTrue(sql, q.getException() instanceof DataSourceException);
        }
    }
}
