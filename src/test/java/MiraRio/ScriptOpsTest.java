/*
 * Runs ResultHandler and ForwardingTask the way a script's rsb:call does, over a JDBC connection
 * to the server that GraphStandIn starts, and checks the rows each op pushes. A SELECT pushes its
 * result rows and an UPDATE pushes an affected-row count. Server setup comes from SelectTest's
 * static start and stop methods, so both classes use one URL property. Further tests check how ops
 * refuse what they cannot run, how NodeChain links appended and inserted nodes, and how
 * TrialResultReader masks text once its read limit is used.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The script ops that run SQL, through the CallContext of a connection to the Graph stand-in; NodeChain; TrialResultReader. */
public class ScriptOpsTest {
    @BeforeClass
    public static void startGraph() throws Exception {
        // This sets the Graph URL system property before any connection opens, which every run
        // below relies on.
        SelectTest.startGraph();
    }

    @AfterClass
    public static void stopGraph() {
        SelectTest.stopGraph();
    }

    /**
     * Runs the op as a script's rsb:call does, the statement and its values being the session's "query" and
     * "parameters"; a RowCollector keeps each row the op pushes.
     */
    private static Vector<ResponseRow> run(Command op, String sql, String... values) throws Exception {
        // Each run opens and closes its own connection, so the session objects it fills belong to
        // that run alone.
        try (Connection c = SelectTest.connect("")) {
            JdbcConnection connection = c.unwrap(JdbcConnection.class);
            Hashtable<String, Object> objects = connection.getScriptObjects();
            // The query is parsed with the connection's own query context and stored under
            // "query", the name the ops read.
            objects.put("query", Query.parse(sql, connection.getQueryContext()));
            List<ParameterValue> list = new ArrayList<ParameterValue>();
            for (String v : values) {
                // Parameters are named by their position from "1", matching the ? markers in
                // order: "A%" binds ?1.
                list.add(new ParameterValue(String.valueOf(list.size() + 1), v));
            }
            objects.put("parameters", new Parameters(list));
            RowCollector collector = new RowCollector();
            // Every pushed row reaches the collector wrapped in a CallContext, and getCollected
            // returns them in push order.
            new FeedWriter(objects).call(op, new RsbItem(), (w, item) -> collector.onRow(new CallContext(w)), new RsbItem(), new RsbItem());
            return collector.getCollected();
        }
    }

    @Test
    public void resultHandlerPushesTheRowsOfASelect() throws Exception {
        // Id is selected twice, and the rows are read by "id", "displayname" and "DisplayName", so
        // column lookup here ignores case.
        Vector<ResponseRow> rows = run(new ResultHandler(), "SELECT Id, DisplayName, Id FROM Users WHERE DisplayName LIKE ? ORDER BY DisplayName", "A%");
        assertEquals(3, rows.size());
        assertEquals("u1", rows.get(1).get("id"));
        assertEquals("Alex Wilber", rows.get(1).get("displayname"));
        assertEquals("Allan Deyoung", rows.get(2).get("DisplayName"));
    }

    @Test
    public void forwardingTaskPushesTheCountOfAnUpdate() throws Exception {
        Vector<ResponseRow> rows = run(new ForwardingTask(), "UPDATE Users SET JobTitle = ? WHERE Id = ?", "Chief", "u3");
        assertEquals(1, rows.size());
        // The count arrives as the string "1" under "@affectedrows". The check reads through a new
        // connection, which shows the update reached the server.
        assertEquals("1", rows.get(0).get("@affectedrows"));
        assertEquals(List.of("Chief"), SelectTest.rows("", "SELECT JobTitle FROM Users WHERE Id = 'u3'"));
    }

    @Test
    public void opsRefuseWhatTheSessionCannotRun() throws Exception {
        try {
            run(new ResultHandler(), "SELECT Id FROM Nowhere");
            fail();
        } catch (DataSourceException e) {
            assertEquals("This query is not supported: 'CREATE TABLE [Nowhere] ()'", e.getMessage()); // the table would be created first
        }
        try {
            // An UPDATE that matches no user surfaces the server's Request_ResourceNotFound error
            // as a DataSourceException.
            run(new ForwardingTask(), "UPDATE Users SET JobTitle = 'x' WHERE Id = 'nobody'");
            fail();
        } catch (DataSourceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Request_ResourceNotFound"));
        }
    }

    @Test
    public void nodeChainLinksAppendedAndInsertedNodes() {
        NodeChain chain = new NodeChain();
        ListNode a = new ListNode() {}, b = new ListNode() {}, c = new ListNode() {};
        chain.append(a);
        chain.append(b);
        // Places count from 1: place 1 puts c in front of a as the new head, and b stays the tail.
        chain.insert(c, 1);
        assertEquals(3, chain.getSize());
        assertSame(c, chain.getHead());
        assertSame(b, chain.getTail());
        assertSame(a, c.getNext());
        assertSame(b, a.getNext());
        assertSame(a, b.getPrevious());
        assertSame(c, a.getPrevious());
        assertNull(c.getPrevious());
        // Each node linked into the chain records the chain as its owner.
        for (ListNode n : new ListNode[] {a, b, c}) {
            assertSame(chain, n.getOwner());
        }
        Transaction tx = () -> "t1";
        TransactionWrapper wrapper = new TransactionWrapper(tx);
        chain.insert(wrapper, 2); // the second place: c, wrapper, a, b
        assertSame(wrapper, c.getNext());
        assertSame(a, wrapper.getNext());
        assertSame(wrapper, a.getPrevious());
        assertEquals("t1", wrapper.getName());
        // The wrapper's owner stays the wrapped transaction rather than the chain, and its name
        // comes from that transaction.
        assertSame(tx, wrapper.getOwner());
    }

    @Test
    public void trialReaderMasksTextOnceItsReadsAreUsed() throws Exception {
        Column name = new Column("name", Types.VARCHAR, 100), code = new Column("code", Types.VARCHAR, 5), id = new Column("id", Types.VARCHAR, 100);
        // Marking "id" Exempt keeps its values unmasked on every row.
        id.setProperty("Exempt", "true");
        Vector<Vector> data = new Vector<Vector>();
        for (int i = 0; i < 3; i++) {
            data.add(new Vector(List.of("n" + i, "c" + i, "i" + i, i)));
        }
        // With a limit of 2, only the first row comes back as stored, and text columns in later
        // rows are masked.
        ResultCursor rs = new TrialResultReader(new ResultSetBuilder(null, null).build(new Column[] {name, code, id, new Column("n", Types.INTEGER)}, data).openCursor(), 2);
        List<String> read = new ArrayList<String>();
        while (rs.next()) {
            // The masking text is cut to the column size: the 5-wide code column gets "N/A-T". The
            // integer column n is never masked.
            read.add(rs.getValue(0) + "|" + rs.getValue(1, Types.VARCHAR) + "|" + rs.getValue(2) + "|" + rs.getValue(3));
        }
        assertEquals(List.of("n0|c0|i0|0", "N/A-Trial Version|N/A-T|i1|1", "N/A-Trial Version|N/A-T|i2|2"), read);
    }
}
