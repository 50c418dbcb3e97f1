/*
 * Checks query planning with no server. select turns SQL into a ListStatement, and
 * FilterTranslator splits it into the part sent to Graph and the part the driver keeps.
 * NavigationFilter renders the sent part as a $filter string. Each table built by the table helper
 * has the same five columns, and each column's operator and order-by properties decide what can be
 * pushed.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Map;
import org.junit.Test;

/** The rules a SELECT rests on: the parser, what FilterTranslator lets Graph run, and the $filter NavigationFilter writes. */
public class QueryRulesTest {
    /**
     * The parser keeps errors on the Query rather than throwing them, so they are rethrown here to
     * fail with the parser's message.
     */
    private static ListStatement select(String sql) throws Exception {
        Query q = Query.parse(sql);
        if (q.getException() != null) {
            throw q.getException();
        }
        return (ListStatement) q.getSelect();
    }

    /**
     * operators is a comma list such as "=, IN, LIKE". A null list, as on jobTitle, leaves the
     * column no filter operators, so conditions on it stay local.
     */
    private static Column column(String name, int type, String operators, boolean orderBy) {
        Column c = new Column(name, type);
        c.setProperty("other:supportedoperators", operators);
        c.setProperty("other:supportsorderby", String.valueOf(orderBy));
        return c;
    }

    private static ConnectionOptions table(String name) {
        // Only the name differs between tables, and no options are set, so the different outcomes
        // for DirectoryRoles, Devices or Domains follow from the name alone.
        ConnectionOptions t = new ConnectionOptions(name, Map.of());
        // Manager_Id maps to the manager navigation property under the internal name Manager/Id. A
        // plain condition on it is left out of $filter.
        Column manager = column("Manager_Id", Types.VARCHAR, null, false);
        manager.setProperty("other:navproperty", "manager");
        manager.setProperty("other:internalcolumnname", "Manager/Id");
        t.setColumns(new Column[] {column("displayName", Types.VARCHAR, "=, IN, LIKE", true), column("jobTitle", Types.VARCHAR, null, false),
                column("createdDateTime", Types.TIMESTAMP, ">=, <=", false), column("accountEnabled", Types.BOOLEAN, "=, IN", false), manager});
        return t;
    }

    private static QueryPlan plan(String table, String sql) throws Exception {
        FilterTranslator t = new FilterTranslator();
        t.setSettings(table(table));
        return t.translate(select(sql));
    }

    private static String filter(String sql) throws Exception {
        NavigationFilter f = new NavigationFilter();
        f.setTableSettings(table("Users"));
        return f.translateNode(select(sql));
    }

    @Test
    public void selectParsesItsClausesWithAndBindingTighterThanOr() throws Exception {
        // AND binds tighter than OR, so the tree is a OR (b <> 'x' AND NOT c IS NOT NULL). The
        // alias n in ORDER BY refers to the select alias, and title is an alias given without AS.
        ListStatement s = select("SELECT u.displayName AS n, jobTitle title, COUNT(*) FROM Users u WHERE a = 1 OR b <> 'x' AND NOT c IS NOT NULL "
                + "ORDER BY n DESC, jobTitle LIMIT 5 OFFSET 2");
        assertEquals("u", s.getTables().get(0).getAlias());
        assertEquals("n", s.getColumns().get(0).getAlias());
        assertEquals("u", s.getColumns().get(0).getTable().getName());
        assertEquals("title", s.getColumns().get(1).getAlias());
        assertTrue(s.getColumns().get(2) instanceof FunctionExpression);
        LogicalCondition or = (LogicalCondition) s.getWhere();
        assertEquals("OR", or.getOperator());
        assertTrue(or.getRight() instanceof AndExpression);
        assertEquals(ComparisonOperator.NOT_EQUAL, ((ComparisonExpression) ((AndExpression) or.getRight()).getLeft()).getOperator());
        assertTrue(s.getOrderBy().get(0).isDescending() && !s.getOrderBy().get(1).isDescending());
        // LIMIT 5 OFFSET 2 becomes a range with offset 2 and the same limit as RowRange(2, 5).
        assertEquals(new RowRange(2, 5).getLimit(), new Query(s).getSettings().getRange().getLimit());
        assertEquals(2, new Query(s).getSettings().getRange().getOffset());

        ListStatement p = select("SELECT * FROM Users WHERE a NOT IN (?, 'x') AND b NOT LIKE ? AND c <= ? AND d != 1");
        // Only the three ? markers become items, not the literals 'x' and 1. They are named by
        // position, so the third is ?3.
        assertEquals(3, p.getItems().size());
        assertEquals("?3", p.getItems().get(2).getName());
        for (String bad : new String[] {"SELECT FROM Users", "SELECT a Users", "SELECT a FROM Users WHERE a =", "SELECT a FROM Users x y",
                "SELECT a FROM Users WHERE a NOT = 1", "SELECT a FROM Users ORDER a"}) {
            // Each malformed statement comes back typed UNPARSED instead of making parse throw.
            assertEquals(bad, QueryType.UNPARSED, Query.parse(bad).getType());
        }
    }

    @Test
    public void graphRunsOnlyTheConditionsItsColumnsSupport() throws Exception {
        // Only the trailing-% LIKE on displayName goes to Graph, as startswith. jobTitle has no
        // operators and createdDateTime lists no <, so both stay in the local AND, and the strict
        // range comparison is recorded as unsupported.
        QueryPlan p = plan("Users", "SELECT displayName FROM Users WHERE displayName LIKE 'A%' AND jobTitle = 'x' AND createdDateTime < '2024-01-01'");
        assertEquals("startswith(displayName, 'A')", filterOf(p));
        assertTrue(p.getLocalWhere() instanceof AndExpression);
        assertTrue(p.getUnsupported().contains(UnsupportedFeatures.RANGE_COMPARISON));

        // Each of these stays wholly local: a leading %, a _ wildcard, IN, an OR that reaches a
        // column with no operators, a NOT, and IS NULL.
        for (String local : new String[] {"displayName LIKE '%A'", "displayName LIKE 'A_b'", "displayName IN ('a', 'b')", "displayName = 'a' OR jobTitle = 'b'",
                "NOT (jobTitle = 'x')", "displayName IS NULL"}) {
            QueryPlan q = plan("Users", "SELECT displayName FROM Users WHERE " + local);
            assertNull(local, q.getSource().getWhere());
            assertNotNull(local, q.getLocalWhere());
        }
        // For DirectoryRoles only displayName = 'a' is sent, and the accountEnabled condition
        // stays local although that column lists =.
        QueryPlan roles = plan("DirectoryRoles", "SELECT displayName FROM DirectoryRoles WHERE displayName = 'a' AND accountEnabled = true");
        assertTrue(roles.getSource().getWhere() instanceof ComparisonExpression);
        assertNotNull(roles.getLocalWhere());
    }

    @Test
    public void orderLimitAndCountGoToGraphOnlyWhenNothingIsLeftToTheDriver() throws Exception {
        // With both the filter and the sort pushed, Graph is asked for offset + limit = 2 + 3 = 5
        // rows.
        QueryPlan p = plan("Users", "SELECT displayName FROM Users WHERE displayName = 'a' ORDER BY displayName LIMIT 3 OFFSET 2");
        assertTrue(p.isOrderPushed() && p.isLimitPushed());
        assertEquals(5, p.getSource().getLimit().getLiteral().intValue(0));
        // The limit stays local when the sort column lacks order-by support, when a condition
        // stays local, or for LIMIT 1000 on Users, which Devices does accept. DirectoryRoles
        // refuses even LIMIT 1.
        assertFalse(plan("Users", "SELECT displayName FROM Users ORDER BY jobTitle LIMIT 3").isLimitPushed());
        assertFalse(plan("Users", "SELECT displayName FROM Users WHERE jobTitle = 'x' LIMIT 3").isLimitPushed());
        assertFalse(plan("Users", "SELECT displayName FROM Users LIMIT 1000").isLimitPushed());
        assertTrue(plan("Devices", "SELECT displayName FROM Devices LIMIT 1000").isLimitPushed());
        assertFalse(plan("DirectoryRoles", "SELECT displayName FROM DirectoryRoles LIMIT 1").isLimitPushed());

        assertTrue(plan("Users", "SELECT COUNT(*) FROM Users WHERE displayName = 'a'").isCountPushed());
        assertFalse(plan("Users", "SELECT COUNT(*) FROM Users WHERE jobTitle = 'a'").isCountPushed());
        assertFalse(plan("Domains", "SELECT COUNT(*) FROM Domains").isCountPushed());
        QueryPlan local = plan("Users", "SELECT displayName AS n FROM Users WHERE jobTitle = 'a' ORDER BY createdDateTime");
        // When work stays local, the select sent to Graph widens to every column the driver must
        // filter and sort on, under real names rather than aliases.
        assertEquals(java.util.List.of("displayName", "jobTitle", "createdDateTime"), local.getSource().getSelectList());
    }

    /**
     * Renders only the plan's source statement, the part FilterTranslator chose to send.
     */
    private static String filterOf(QueryPlan p) throws Exception {
        NavigationFilter f = new NavigationFilter();
        f.setTableSettings(table("Users"));
        return f.translateNode(p.getSource());
    }

    @Test
    public void theFilterIsWrittenOnceWithTypedLiterals() throws Exception {
        // Chained ANDs nest to the left with each comparison in parentheses. TRUE becomes the bare
        // literal true, and a doubled quote stays doubled inside the quoted string.
        assertEquals("((displayName eq 'a') and (accountEnabled eq true)) and (displayName eq 'O''Brien')",
                filter("SELECT * FROM Users WHERE displayName = 'a' AND accountEnabled = TRUE AND displayName = 'O''Brien'"));
        assertEquals("not((displayName eq 'a') or (displayName eq 'b'))", filter("SELECT * FROM Users WHERE NOT (displayName = 'a' OR displayName = 'b')"));
        // IN expands to a parenthesized OR of eq comparisons.
        assertEquals("(displayName eq 'a' or displayName eq 'b')", filter("SELECT * FROM Users WHERE displayName IN ('a', 'b')"));
        assertEquals("createdDateTime le 2024-01-01T00:00:00Z", filter("SELECT * FROM Users WHERE createdDateTime < '2024-01-01'"));
        // Each of these yields an empty filter: text compared to a boolean column, a leading %, a
        // column with no operators, a navigation column, and two columns compared with each other.
        for (String none : new String[] {"accountEnabled = 'maybe'", "displayName LIKE '%a'", "jobTitle = 'x'", "Manager_Id = 'u1'", "displayName = jobTitle"}) {
            assertEquals(none, "", filter("SELECT * FROM Users WHERE " + none));
        }
    }

    @Test
    public void likePatternsAreClassifiedAndMatchedInAnyCase() {
        // The class follows the position of %: trailing, leading, both ends, or none.
        assertEquals(LikeMatcher.MatchType.StartsWith, LikeMatcher.getMatchType("ab%"));
        assertEquals(LikeMatcher.MatchType.EndsWith, LikeMatcher.getMatchType("%ab"));
        assertEquals(LikeMatcher.MatchType.Contains, LikeMatcher.getMatchType("%ab%"));
        assertEquals(LikeMatcher.MatchType.Exact, LikeMatcher.getMatchType("ab"));
        // Any _, or a % in the middle, makes the pattern a general Pattern.
        assertEquals(LikeMatcher.MatchType.Pattern, LikeMatcher.getMatchType("a_b%"));
        assertEquals(LikeMatcher.MatchType.Pattern, LikeMatcher.getMatchType("a%b"));
        // Matching ignores case, and _ stands for exactly one character, so 'le_ G%' matches "Lee
        // Gu".
        assertTrue(LikeMatcher.matches("Lee Gu", "le_ G%"));
        // Regex metacharacters in the pattern are matched literally, so '.' does not match 'x'.
        assertTrue(LikeMatcher.matches("a.b(c)", "a.b(%)"));
        assertFalse(LikeMatcher.matches("axb", "a.b"));
    }
}
