/*
 * Runs SQL through JDBC against the server that SelectTest starts, and also parses statements with
 * Query.parse to inspect the parse tree, constant folding and condition ranges without running
 * them. The helpers rows, prepared and error each open their own connection through SelectTest, so
 * no connection state carries between queries. One server is shared by the whole class. The
 * expected rows depend on its fixed Users, Groups and GroupMembers data, and GraphStandIn.requests
 * records each HTTP call so tests can check what reached the service.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL engine's query shapes and expressions (UNION, subqueries, computed columns, ranges), through JDBC against the Graph stand-in. */
public class EngineTest {
    /**
     * The server starts once for all tests in the class, and SelectTest owns its lifecycle so both
     * test classes use the same setup.
     */
    @BeforeClass
    public static void startGraph() throws Exception {
        SelectTest.startGraph();
    }

    @AfterClass
    public static void stopGraph() {
        SelectTest.stopGraph();
    }

    /**
     * Rows come back as strings; the expectations show a row of several columns joined by '|'.
     */
    private static List<String> rows(String sql) throws SQLException {
        return SelectTest.rows("", sql);
    }

    /** The first column of the rows of the prepared query with one string parameter. */
    private static List<String> prepared(String sql, String value) throws SQLException {
        try (Connection c = SelectTest.connect("")) {
            PreparedStatement p = c.prepareStatement(sql);
            p.setString(1, value);
            ResultSet rs = p.executeQuery();
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
            return rows;
        }
    }

    /**
     * Returns null when the query succeeds, so an assertEquals against an expected message still
     * fails if no error is raised.
     */
    private static String error(String sql) {
        try {
            rows(sql);
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    /**
     * Parses without executing and returns the expression of the first select column; the cast
     * fails with ClassCastException if the SQL is not a plain list statement.
     */
    private static ColumnExpression item(String sql) {
        return ((ListStatement) Query.parse(sql).getStatement()).getColumns().get(0).getExpression();
    }

    @Test
    public void unionReadsEachSelectAndUnionAllKeepsDuplicates() throws Exception {
        // UNION drops the row the two selects share while UNION ALL keeps it: one row plus two
        // rows gives three with ALL and two without.
        String users = "SELECT DisplayName FROM Users WHERE Id = 'u1' UNION SELECT DisplayName FROM Users WHERE Id IN ('u1', 'u2')";
        assertEquals(List.of("Alex Wilber", "Megan Bowen"), rows(users));
        assertEquals(List.of("Alex Wilber", "Alex Wilber", "Megan Bowen"), rows(users.replace("UNION", "UNION ALL")));
        assertEquals(List.of("Alex Wilber", "IT Admins", "All Company"),
                rows("SELECT DisplayName FROM Users WHERE Id = 'u1' UNION ALL SELECT DisplayName FROM Groups"));
        // The parameter binds in the first branch, and rows follow branch order rather than a
        // sort, so u3 comes before u2.
        assertEquals(List.of("u3", "u2"), prepared("SELECT Id FROM Users WHERE Id = ? UNION SELECT Id FROM Users WHERE Id = 'u2'", "u3"));
        assertEquals("The queries of a UNION must have the same number of columns.", error("SELECT Id, DisplayName FROM Users UNION SELECT Id FROM Groups"));

        // UNION groups from the left: the outer node is the last, distinct UNION, and its left
        // source is the UNION ALL of the first two selects. A trailing UNION with no right query
        // leaves the statement UNPARSED.
        CompositeQuery q = (CompositeQuery) Query.parse("SELECT a FROM T UNION ALL SELECT b FROM U UNION SELECT c FROM V").getStatement();
        assertFalse(q.isAll());
        assertTrue(((CompositeQuery) q.getLeftSource()).isAll());
        assertEquals(QueryType.UNPARSED, Query.parse("SELECT a FROM T UNION").getType());
    }

    @Test
    public void subqueriesAreReadByTheDriver() throws Exception {
        // The driver runs the IN subquery itself and filters users by the MemberId list it
        // returns; NOT IN keeps the remaining ids.
        assertEquals(List.of("admin", "u5"), rows("SELECT Id FROM Users WHERE Id IN (SELECT MemberId FROM GroupMembers WHERE GroupId = 'g3')"));
        assertEquals(List.of("u1", "u2", "u3", "u4", "u6", "u7"),
                rows("SELECT Id FROM Users WHERE Id NOT IN (SELECT MemberId FROM GroupMembers WHERE GroupId = 'g3')"));
        assertEquals(List.of("u1"), prepared("SELECT Id FROM Users WHERE Id IN (SELECT MemberId FROM GroupMembers WHERE GroupId = ?)", "g1"));
        // A scalar subquery in the select list is evaluated and its value is repeated on every
        // outer row.
        assertEquals(List.of("IT Admins|2", "All Company|2"),
                rows("SELECT DisplayName, (SELECT COUNT(*) FROM GroupMembers WHERE GroupId = 'g3') AS n FROM Groups"));
        assertEquals(List.of("u1|Megan Bowen"), rows("SELECT Id, (SELECT DisplayName FROM Users WHERE Id = 'u2') FROM Users WHERE Id = 'u1'"));

        // A condition holding a subquery is not sent to the source: the source's where stays null
        // and the whole condition becomes a local FilterNode applied after the rows are fetched.
        QueryPlan p = new FilterTranslator().translate(
                (ListStatement) Query.parse("SELECT Id FROM Users WHERE Id IN (SELECT MemberId FROM GroupMembers)").getStatement());
        assertNull(p.getSource().getWhere());
        assertTrue(p.getLocalWhere() instanceof FilterNode);
    }

    @Test
    public void computedColumnsFunctionsAndRowNumbers() throws Exception {
        // Arithmetic yields doubles: 1 + 2 * 3 gives 7.0, 7 % 3 gives 1.0, and 6 & 3 gives 2.0
        // because binary 110 and 011 share only 010.
        assertEquals(List.of("u1|7.0|u1-Alex Wilber|1.0|2.0|0.5235987755982989"),
                rows("SELECT Id, 1 + 2 * 3, Id || '-' || DisplayName AS label, 7 % 3, 6 & 3, ASIN(0.5) FROM Users WHERE Id = 'u1'"));
        // ROW_NUMBER counts the rows left after ORDER BY and LIMIT, starting at 1.
        assertEquals(List.of("1|Adele Vance", "2|Alex Wilber", "3|Allan Deyoung"), rows("SELECT ROW_NUMBER() AS n, DisplayName FROM Users ORDER BY DisplayName LIMIT 3"));
        try (Connection c = SelectTest.connect("")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT Id || 'x', 2 * 3 - 1 AS five, ROW_NUMBER(), ROW_NUMBER() * 2 FROM Users WHERE Id = 'u2'");
            assertTrue(rs.next());
            // An unaliased computed column is labelled with its own SQL text, and an alias
            // replaces that label. ROW_NUMBER reports BIGINT, but arithmetic on it reports DOUBLE,
            // so ROW_NUMBER() * 2 on the only row reads back as 2.0.
            assertEquals("u2x", rs.getString("Id || 'x'"));
            assertEquals(5, rs.getInt("five"));
            assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(3));
            assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(4));
            assertEquals(2.0, rs.getObject(4));
        }
        // The unknown function fails even though the WHERE matches no row, so it is rejected
        // before any row is evaluated.
        assertEquals("This expression is not supported: FOO", error("SELECT FOO(Id) FROM Users WHERE Id = 'none'"));
        assertEquals("The 'x' value for parameter 1 in function 'ASIN' is invalid.", error("SELECT ASIN('x') FROM Users"));
        assertEquals("ASIN: You must set one parameter.", error("SELECT ASIN(1, 2) FROM Users"));
        assertEquals("Divide by zero.", error("SELECT Id / 0 FROM Users"));
    }

    @Test
    public void constantsFoldAndOperatorsTakeTheirPrecedence() throws Exception {
        // Constant expressions fold at parse time into a QueryItem. '+' on two strings
        // concatenates them, and || with NULL folds to a null value.
        assertEquals("7.0", ((QueryItem) item("SELECT 1 + 2 * 3 FROM T")).getValue().toString());
        assertEquals("ab", ((QueryItem) item("SELECT 'a' + 'b' FROM T")).getValue().toString());
        assertEquals("2.0", ((QueryItem) item("SELECT 6 & 3 FROM T")).getValue().toString());
        assertNull(((QueryItem) item("SELECT 'a' || NULL FROM T")).getValue());
        // Multiplication binds tighter, so the tree's root is MINUS with MULTIPLY as its right
        // operand.
        BinaryExpression e = (BinaryExpression) item("SELECT a - 2 * b FROM T");
        assertEquals(ArithmeticOperator.MINUS, e.getOperator());
        assertEquals(ArithmeticOperator.MULTIPLY, ((BinaryExpression) e.getRight()).getOperator());
        // Because constants fold while parsing, 1 / 0 fails during the parse and leaves the
        // statement UNPARSED instead of raising an error at run time.
        assertEquals(QueryType.UNPARSED, Query.parse("SELECT 1 / 0 FROM T").getType());
    }

    @Test
    public void betweenAndLikeEscape() throws Exception {
        // BETWEEN compares strings and includes both ends. 'admin' sorts before 'u2', so NOT
        // BETWEEN keeps it along with u1, u5, u6 and u7.
        assertEquals(List.of("u2", "u3", "u4"), rows("SELECT Id FROM Users WHERE Id BETWEEN 'u2' AND 'u4'"));
        assertEquals(List.of("admin", "u1", "u5", "u6", "u7"), rows("SELECT Id FROM Users WHERE Id NOT BETWEEN 'u2' AND 'u4'"));
        // With '!' as the escape, 'A!%' asks for a literal percent after A, which no name has.
        assertEquals(List.of("Adele Vance", "Alex Wilber", "Allan Deyoung"), rows("SELECT DisplayName FROM Users WHERE DisplayName LIKE 'A%' ESCAPE '!'"));
        assertEquals(List.of(), rows("SELECT DisplayName FROM Users WHERE DisplayName LIKE 'A!%' ESCAPE '!'"));
        // Arguments are value, pattern and escape. '!%' and '!_' match only themselves, and '!!'
        // matches a single '!'.
        assertTrue(LikeMatcher.matches("50%", "50!%", "!") && LikeMatcher.matches("a_b", "a!_b", "!") && LikeMatcher.matches("a!", "a!!", "!"));
        assertFalse(LikeMatcher.matches("500", "50!%", "!") || LikeMatcher.matches("axb", "a!_b", "!"));
    }

    @Test
    public void conditionsOnOneColumnMergeIntoOneRange() throws Exception {
        // Clearing the list makes it record only this test's calls. Both queries have
        // contradictory conditions ('> u5' with '< u2', and {u1, u2} intersected with '= u3'), so
        // they come out empty with only the metadata fetch, one per query, and no data request.
        GraphStandIn.requests.clear();
        assertEquals(List.of(), rows("SELECT Id FROM Users WHERE Id > 'u5' AND Id < 'u2'"));
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM Users WHERE (Id = 'u1' OR Id = 'u2') AND Id = 'u3'"));
        assertEquals(List.of("GET /v1.0/$metadata", "GET /v1.0/$metadata"), GraphStandIn.requests);
        // The set {u1, u2} cut by '>= u2' leaves u2, and three bounds merge into the range above
        // u3 up to and including u5.
        assertEquals(List.of("u2"), rows("SELECT Id FROM Users WHERE (Id = 'u1' OR Id = 'u2') AND Id >= 'u2'"));
        assertEquals(List.of("u4", "u5"), rows("SELECT Id FROM Users WHERE Id >= 'u2' AND Id <= 'u5' AND Id > 'u3'"));
        GraphStandIn.requests.clear();
        // The two lower bounds on one column merge to the tighter one, so the filter sent in the
        // second recorded request holds a single ge and a single le.
        assertEquals(List.of("u2", "u3"),
                rows("SELECT Id FROM Users WHERE CreatedDateTime >= '2023-01-01' AND CreatedDateTime <= '2023-06-01' AND CreatedDateTime >= '2023-03-01'"));
        assertTrue(java.net.URLDecoder.decode(GraphStandIn.requests.get(1), "UTF-8")
                .contains("$filter=(createdDateTime ge 2023-03-01T00:00:00Z) and (createdDateTime le 2023-06-01T00:00:00Z)&"));

        // The conditions on x and X land under one key, so column names are matched without case,
        // and the OR gives two ranges under that key. An OR across two columns cannot form a
        // per-column map, so ranges returns null.
        ConditionMap a = ranges("x >= 1 AND (x < 3 OR X > 8)");
        assertEquals(1, a.size());
        assertEquals(2, a.firstEntry().getValue().size());
        assertNull(ranges("x = 1 OR y = 2"));
        ConditionMap b = ranges("x = 5 AND y > 1").intersect(a, OptimizationMode.Optimized, null);
        assertEquals(List.of("y"), List.of(b.removeUnsatisfied(OptimizationMode.Optimized).firstKey().getName()));
        // x = 5 AND x = 6 leaves no value, so removeUnsatisfied returns null, while three
        // conditions that all allow 5 stay satisfied.
        assertNull(ranges("x = 5 AND x = 6").removeUnsatisfied(OptimizationMode.Optimized));
        assertNotNull(ranges("x = 5 AND x <= 5 AND x >= 5").removeUnsatisfied(OptimizationMode.Optimized));
    }

    /**
     * Builds a select on T around the given WHERE and passes only the parsed condition tree to
     * QueryTranslator.ranges; no data is read.
     */
    private static ConditionMap ranges(String where) {
        return QueryTranslator.ranges(((ListStatement) Query.parse("SELECT * FROM T WHERE " + where).getStatement()).getWhere());
    }
}
