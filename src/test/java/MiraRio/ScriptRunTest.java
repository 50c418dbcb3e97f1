/*
 * Runs the embedded scripts through FeedWriter.run, and Command ops through FeedWriter.call, on a
 * writer whose objects hold a fresh "connection". Licence scripts are refused for any key. A
 * script writes its input defaults before its method branch fails. Every schema named by the
 * metadata parses and compiles. An op's DatabaseSession reads input case-insensitively, runs
 * nested ops through queryAll and pushes rows on commit.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class ScriptRunTest {
    private static FeedWriter writer() {
        // Each writer gets a new object map whose only entry is a Connection2 with empty
        // properties.
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("connection", new Connection2(new Hashtable<String, String>()));
        return new FeedWriter(objects);
    }

    /**
     * Returns "code: message" of the DataSourceException, or null when the script completes. Other
     * exceptions propagate to the test.
     */
    private static String failure(FeedWriter w, String script, String method, RsbItem input) {
        try {
            w.run(script, method, input);
        } catch (DataSourceException ex) {
            return ex.getCode() + ": " + ex.getMessage();
        }
        return null;
    }

    @Test
    public void licenceInstallIsAlwaysRefused() throws Exception {
        RsbItem input = new RsbItem();
        input.setValue("ProductKey", "ANY-KEY");
        input.setValue("FileLocation", "licence.lic");
        // Script names are matched regardless of case, so the lower-case name reaches the same
        // refusal as the upper-case one.
        assertTrue(failure(writer(), "sys_activatelicense.rsb", null, input).startsWith("coreInstallLicense:"));
        assertTrue(failure(writer(), "SYS_INSTALLTRIALLICENSE.RSB", null, new RsbItem()).startsWith("coreInstallLicense:"));
    }

    @Test
    public void scriptsSetDefaultsAndRunTheirMethodBranch() throws Exception {
        RsbItem input = new RsbItem();
        input.setValue("scope", "User.Read");
        // The script fails for lack of AuthorizationCode only after writing its defaults into the
        // input item. The asserts read those back, including Scope taken from the lower-case
        // "scope".
        String error = failure(writer(), "GETOAUTHACCESSTOKEN.RSB", null, input);
        assertTrue(error, error.contains("No AuthorizationCode specified."));
        assertEquals("APP", input.getValue("AuthMode", -1));
        assertEquals("User.Read", input.getValue("Scope", -1));
        assertEquals("GetOAuthAccessToken", input.getValue("operationName", -1));
        assertEquals("2.0", input.getValue("OAuthEndpointVersion", -1));
        RsbItem refresh = new RsbItem();
        // The failure is ignored here, since only the GrantType default is checked.
        failure(writer(), "REFRESHOAUTHACCESSTOKEN.RSB", null, refresh);
        assertEquals("REFRESH", refresh.getValue("GrantType", -1));

        // SYS_DATA.RSD runs and returns no rows, while an unknown script name fails with an
        // rsb:script code.
        assertTrue(writer().run("SYS_DATA.RSD", null, new RsbItem()).isEmpty());
        assertTrue(failure(writer(), "NOSUCHPROC.RSB", null, new RsbItem()).startsWith("rsb:script:"));
    }

    @Test
    public void everyEmbeddedScriptCompiles() throws Exception {
        AzureAdMetadata metadata = AzureAdMetadata.getDefault();
        for (String name : metadata.getTableNames()) {
            // compile throws on a bad script, so the loop finishing shows every listed schema
            // compiles.
            FeedWriter.compile(ScriptElement.parse(metadata.getSchema(name)));
        }
        // The root's first child is rsb:info, and its second child declares the OwnerId input as
        // required with no default.
        ScriptElement info = (ScriptElement) ScriptElement.parse(metadata.getSchema("ADDGROUPOWNER.RSB")).getChildren().get(0);
        assertEquals("rsb:info", info.getName());
        ScriptElement input = (ScriptElement) info.getChildren().get(1);
        assertEquals("input", input.getName());
        assertEquals("OwnerId", input.getAttribute("name"));
        assertEquals("true", input.getAttribute("required"));
        assertNull(input.getAttribute("default"));
    }

    @Test
    public void opsReadInputsAndPushRowsThroughTheirSession() throws Exception {
        final FeedWriter w = writer();
        final Command inner = new Command() {
            public void execute(DatabaseSession s) throws DataSourceException {
                for (int i = 1; i <= 2; i++) {
                    // Each commit pushes the row built so far, so the inner op yields two rows:
                    // prefix "r" gives "r1" and "r2".
                    s.putString("n", s.getProperty("prefix") + i);
                    s.commit();
                }
            }

            public String getDescription() {
                return "inner";
            }
        };
        final Vector<String> seen = new Vector<String>();
        Command outer = new Command() {
            public void execute(DatabaseSession s) throws DataSourceException {
                // "GROUPID" reads the input's "GroupId", and getPropertyCount reports its single
                // value.
                seen.add(s.getProperty("GROUPID") + "," + s.getPropertyCount("groupid") + "," + (s.getObject("connection") != null));
                // The connection row carries "prefix" into the nested op. queryAll returns the
                // inner rows, which are read by "N" though they were written as "n".
                ResponseRow args = s.getConnection();
                args.set("prefix", "r");
                for (ResponseRow row : s.queryAll(inner, args)) {
                    seen.add(row.get("N"));
                }
                s.putString("Success", "True");
                s.commit();
                // The root is the read-only input row, so this throws ItemReadOnlyException after
                // the commit. By then the outer row has been pushed once and the input still holds
                // "g1".
                s.getRoot().set("GroupId", "changed");
            }

            public String getDescription() {
                return "outer";
            }
        };
        RsbItem input = new RsbItem();
        input.setValue("GroupId", "g1");
        Vector<RsbItem> pushed = new Vector<RsbItem>();
        w.nameStack.push("ADDGROUPOWNER.RSB"); // ops run inside a script
        try {
            w.call(outer, input, (writer, item) -> pushed.add(item), null, new RsbItem());
            fail("the input row is read-only");
        } catch (ItemReadOnlyException expected) {
        }
        // Vector.toString joins the entries with ", ", so the inner rows follow the first entry.
        assertEquals("[g1,1,true, r1, r2]", seen.toString());
        assertEquals(1, pushed.size());
        assertEquals("True", pushed.get(0).getValue("success", -1));
        assertEquals("g1", input.getValue("GroupId", -1));
    }
}
