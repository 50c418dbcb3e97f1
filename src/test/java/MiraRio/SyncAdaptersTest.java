/*
 * Drives each sync adapter through its public methods and checks the SQL text, type lists, flags,
 * log lines and database effects it produces. One Graph server, started and stopped through
 * SelectTest once per class, feeds the cursor tests the same Users rows that SelectTest.rows
 * returns. Small helpers build JdbcConnection targets, nullable ColumnSpec columns and one-column
 * in-memory cursors, so each test only wires an adapter to a URL or a property map and reads back
 * what it chose. The MariaDB tests run real statements against the database described by MARIADB
 * and use CREATE OR REPLACE, so they overwrite any existing tables of the names they use.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-sync target adapters (Databricks and Dynamics over their embedded stand-ins, MariaDB on the local server
 * that .ci/run starts, CSV), the backup-table drop, and the cursors and converters a sync job reads with.
 */
public class SyncAdaptersTest {
    /**
     * Connection properties for the MariaDB tests; each test builds its own Connection2 from this
     * immutable map, so both tests work in the same sync_test database.
     */
    private static final Map<String, String> MARIADB = Map.of("Server", "localhost", "Port", "3306", "Database", "sync_test",
            "User", "sync", "Password", "sync");

    @BeforeClass
    public static void start() throws Exception {
        // Shares SelectTest's Graph server so that cursor() and SelectTest.rows read the same
        // Users data; stop() shuts it down after the last test.
        SelectTest.startGraph();
        // Loading each driver class by name runs its static initializer before any test opens a
        // URL for it; a missing class fails the whole class here with ClassNotFoundException.
        for (String name : new String[] {"databricks.DatabricksDriver", "dynamicscrm.DynamicsCRMDriver", "dynamics365.Dynamics365Driver"}) {
            Class.forName("cdata.jdbc." + name);
        }
    }

    @AfterClass
    public static void stop() {
        SelectTest.stopGraph();
    }

    private static JdbcConnection target(String url, Map<String, String> properties) throws Exception {
        return new JdbcConnection(url, properties);
    }

    /**
     * Keeps order and duplicates, which the exact list check for the warehouse relies on (BINARY
     * appears twice); any element that is not a TypeInfo fails with ClassCastException.
     */
    private static List<String> typeNames(Vector types) {
        List<String> names = new ArrayList<String>();
        for (Object t : types) {
            names.add(((TypeInfo) t).typeName);
        }
        return names;
    }

    /**
     * Every column built here is nullable, and the expected DDL in these tests carries no NOT NULL
     * clause.
     */
    private static ColumnSpec column(String name, String type) {
        ColumnSpec c = new ColumnSpec();
        c.name = name;
        c.typeName = type;
        c.nullable = true;
        return c;
    }

    @Test
    public void databricksConnectsWithTimestampNtzFromItsPathOrVersion() throws Exception {
        // Both the bare product name and the driver class name are recognized, while another
        // product's name is not.
        assertTrue(DatabricksConnection.isDatabricks("Databricks"));
        assertTrue(DatabricksConnection.isDatabricks("cdata.jdbc.databricks.DatabricksDriver"));
        assertFalse(DatabricksConnection.isDatabricks("mariadb"));

        // With a warehouse HTTPPath the type list is settled from the path alone, which is why
        // cachedVersion stays null although a Version is given.
        DatabricksConnection warehouse = new DatabricksConnection(target("jdbc:databricks:", Map.of("HTTPPath", "/sql/1.0/warehouses/w1", "Version", "3.1")));
        warehouse.initialize(true);
        assertTrue(typeNames(warehouse.typeInfos).contains("TIMESTAMP_NTZ"));
        assertNull("the path decides: the version is not asked", warehouse.cachedVersion);
        assertEquals(List.of("VARCHAR", "STRING", "BIT", "BINARY", "BINARY", "BIGINT", "INTEGER", "SMALLINT", "FLOAT", "DOUBLE",
                "DECIMAL", "DATE", "TIME", "TIMESTAMP", "TIMESTAMP_NTZ", "UUID"), typeNames(warehouse.typeInfos));

        // Each pair is a Version string on a cluster path and whether TIMESTAMP_NTZ is expected.
        // "3.3.0 abc" gives false while "3.4" and "10.2.1" give true, so versions compare
        // numerically: as text, "10.2.1" would sort below "3.4".
        for (String[] c : new String[][] {{"3.3.0 abc", "false"}, {"3.4", "true"}, {"10.2.1", "true"}}) {
            DatabricksConnection cluster = new DatabricksConnection(target("jdbc:databricks:", Map.of("HTTPPath", "/sql/protocolv1/o/1/c1", "Version", c[0])));
            cluster.initialize(true);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), typeNames(cluster.typeInfos).contains("TIMESTAMP_NTZ"));
            VersionNumber version = cluster.getServerVersion();
            // The second call returns the very same VersionNumber object, so the version is read
            // once and then cached.
            assertSame("asked once", version, cluster.getServerVersion());
        }
    }

    @Test
    public void databricksRewritesCreateAndAlterAndTurnsOffColumnChanges() throws Exception {
        // Verbosity 2 with a temporary Logfile lets the test read back the lines adjustAlterColumn
        // writes.
        File log = File.createTempFile("databricks", ".log");
        DatabricksConnection d = new DatabricksConnection(target("jdbc:databricks:", Map.of("HTTPPath", "/sql/1.0/endpoints/e1",
                "Logfile", log.getPath(), "Verbosity", "2")));
        d.initialize(true);
        List<Query> told = new ArrayList<Query>();
        // Every Query the connection reports lands in told; the counts checked below show one
        // report per rewriteSql call.
        d.setQueryListener(told::add);

        CreateTableStatement create = new CreateTableStatement(null);
        create.setTableName("Users");
        create.getColumns().add(column("Id", "VARCHAR"));
        assertEquals("CREATE TABLE \"Users\" (\"Id\" VARCHAR)", d.rewriteSql(create));
        // Rewriting a table named temp leaves the statement's table name empty, and the listener
        // receives that same statement object, not a copy.
        create.setTableName("temp");
        d.rewriteSql(create);
        assertEquals("", create.getTableName());
        assertEquals(2, told.size());
        assertSame(create, told.get(1).getStatement());

        ColumnSpec added = column("Age", "INT");
        // ADD COLUMN puts the column definition in parentheses, while DROP COLUMN below writes
        // only the quoted name and ignores the column's type.
        assertEquals("ALTER TABLE \"Users\" ADD COLUMN (\"Age\" INT)",
                d.rewriteSql(new AlterTableStatement(null, "Users", new AlterTableStatement.Operation(AlterKind.ADD_COLUMN, added))));
        assertEquals("ALTER TABLE \"Users\" DROP COLUMN \"Age\"",
                d.rewriteSql(new AlterTableStatement(null, "Users", new AlterTableStatement.Operation(AlterKind.DROP_COLUMN, added))));
        assertEquals("each statement is told", 4, told.size());

        CursorSettings settings = new CursorSettings();
        // Option 1 with flags 52 (32 | 16 | 4), the value the result is compared against.
        settings.setOption(1, 32 | 16 | 4, false);
        settings.targetColumns = new String[] {"Id"};
        // The returned settings keep only bit 4 of 52 and switch mode to 1, while the caller's
        // object still holds 52, so the adjustment works on its own settings. Two log lines record
        // each alteration it disabled.
        CursorSettings used = d.adjustAlterColumn(null, Table.of(null, null, "Users").build(), settings).getSettings();
        assertEquals(4, used.flags);
        assertEquals(1, used.mode);
        assertEquals("the caller's settings stay", 52, settings.flags);
        String lines = new String(Files.readAllBytes(log.toPath()));
        assertTrue(lines, lines.contains("The column data type alteration is disabled.") && lines.contains("The column size alteration is disabled."));

        // Under option 0 the flags pass through unchanged, and null connection and table arguments
        // are accepted on that path.
        settings.setOption(0, 32, false);
        assertEquals("without option 1 nothing is turned off", 32, d.adjustAlterColumn(null, null, settings).getSettings().flags);
    }

    @Test
    public void dynamicsCrmAndDynamics365() throws Exception {
        // A full jdbc:dynamicscrm: URL and the driver class name both match; a Dynamics 365 URL
        // does not.
        assertTrue(DynamicsCrmDriver.acceptsUrl("jdbc:dynamicscrm:URL=https://org.crm.dynamics.com;"));
        assertTrue(DynamicsCrmDriver.acceptsUrl("cdata.jdbc.dynamicscrm.DynamicsCRMDriver"));
        assertFalse(DynamicsCrmDriver.acceptsUrl("jdbc:dynamics365:"));
        DynamicsCrmDriver crm = new DynamicsCrmDriver(target("jdbc:dynamicscrm:", Map.of()));
        crm.initialize(true);
        assertTrue(crm.dialect.strict);
        assertEquals("DynamicsCRM", crm.getProductName());
        // The type list ends with UUID while the live target still reports its types.
        assertEquals("the embedded target reports UUID", "UUID", typeNames(crm.typeInfos).get(typeNames(crm.typeInfos).size() - 1));
        // Once the underlying connection is closed, getTypeInfo builds its list without UUID, so
        // UUID comes only from the target's own report.
        crm.sqlConnection.close();
        assertFalse("no type report, no UUID", typeNames(crm.getTypeInfo()).contains("UUID"));

        // The mixed-case "Dynamics365" prefix still matches.
        assertTrue(Dynamics365Connection.isDynamics365Url("jdbc:Dynamics365:OrganizationUrl=x;"));
        assertFalse(Dynamics365Connection.isDynamics365Url("jdbc:dynamicscrm:"));
        Dynamics365Connection d365 = new Dynamics365Connection(target("jdbc:dynamics365:", Map.of()));
        // driverSettings is filled by initialize, not by the constructor.
        assertNull(d365.driverSettings);
        d365.initialize(true);
        assertTrue(d365.driverSettings.enabled);
    }

    @Test
    public void mariaDbRunsStatementsThroughItsDelegateAndCsvNamesItsStatements() throws Exception {
        assertTrue(MariaDBDataAccess.isMariaDbDriver("cdata.jdbc.mariadb.MariaDBDriver"));
        // The jdbc:MariaDB: prefix matches in mixed case, while a MySQL URL is rejected.
        assertTrue(MariaDBDataAccess.isMariaDbDriver("jdbc:MariaDB:Server=localhost;"));
        assertFalse(MariaDBDataAccess.isMariaDbDriver("jdbc:mysql:"));
        MariaDBDataAccess maria = new MariaDBDataAccess(new Connection2(MARIADB));
        assertTrue(maria.getCapabilities().supportsLimit && maria.getCapabilities().supportsCatalogs);
        // An embedded backtick is doubled inside the backtick quotes: a`b becomes `a``b`.
        assertEquals("`a``b`", maria.getDialect().quote("a`b"));
        try (Statement s = maria.getConnection().createStatement()) {
            s.execute("CREATE OR REPLACE TABLE items (id INT)");
            s.execute("INSERT INTO items VALUES (1), (2)");
            ResultSet r = s.executeQuery("SELECT SUM(id), DATABASE() FROM items");
            assertTrue(r.next());
            // SUM of 1 and 2 is 3, and DATABASE() returning sync_test shows the Database property
            // reached the server.
            assertEquals("3|sync_test", r.getInt(1) + "|" + r.getString(2));
        }
        try {
            // A null argument makes buildConnectionUrl throw DataSourceException with code
            // "MariaDB".
            maria.buildConnectionUrl(null);
            fail();
        } catch (DataSourceException e) {
            assertEquals("MariaDB", e.getCode());
        }

        // "CSV" and the driver class name count as CSV; a jdbc:csv: URL does not, and null returns
        // false instead of throwing.
        assertTrue(CsvProvider.isCsvDriver("CSV") && CsvProvider.isCsvDriver("cdata.jdbc.csv.CSVDriver"));
        assertFalse(CsvProvider.isCsvDriver("jdbc:csv:") || CsvProvider.isCsvDriver(null));
        CsvProvider csv = new CsvProvider(target("jdbc:csv:URI=/tmp;", Map.of()));
        assertEquals("CDataCSV", csv.getProviderName());
        assertTrue(csv.getSettings().customStatements);
        // The custom statements come back in exactly this order.
        assertEquals(List.of("CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"), List.of(csv.getSettings().statements));
    }

    @Test
    public void backupTableIsDroppedInItsOwnTransactionOnlyWithFlag2() throws Exception {
        MariaDBDataAccess maria = new MariaDBDataAccess(new Connection2(MARIADB));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both execute overloads are emptied so only dropBackupTable does work; the Logger2 at
        // level 3 writes into out for the message checks.
        BackupTableDropper dropper = new BackupTableDropper(maria, true, new Logger2(new PrintStream(out, true), 3)) {
            public void execute(Table desired, CursorSettings cursorSettings) {
            }

            public void execute(Table desired) {
            }
        };
        // The backup table for orders is named orders followed by the suffix used in the CREATE
        // below.
        Table primary = Table.of("sync_test", null, "orders").build();
        try (Statement s = maria.getConnection().createStatement()) {
            s.execute("CREATE OR REPLACE TABLE orders_cdata_backup_table_ (id INT)");
            dropper.dropBackupTable(primary);
            assertTrue("flag 1 alone drops nothing", s.executeQuery("SHOW TABLES LIKE 'orders_cdata_backup_table_'").next());

            // With flags 3 the drop runs in its own transaction: the table is gone, auto-commit is
            // on again, flags drops from 3 to 1, and the commit is logged.
            dropper.flags = 3;
            dropper.dropBackupTable(primary);
            assertFalse(s.executeQuery("SHOW TABLES LIKE 'orders_cdata_backup_table_'").next());
            assertTrue("auto-commit restored", maria.getAutoCommit());
            assertEquals(1, dropper.flags);
            assertTrue(out.toString(), out.toString().contains("Transaction committed."));

            // The table no longer exists, so this drop fails: the error names the qualified table
            // sync_test.orders, the rollback is logged, auto-commit is still restored, and flags
            // stays 3 so a later call tries again.
            dropper.flags = 3;
            dropper.dropBackupTable(primary);
            assertTrue(out.toString(), out.toString().contains("[SQL/MariaDB] Unable to drop the backup table of 'sync_test.orders'"));
            assertTrue(out.toString().contains("Transaction rolled back"));
            assertTrue(maria.getAutoCommit());
            assertEquals("a failed drop keeps the flag", 3, dropper.flags);
        }
    }

    /** The driver's own cursor for the query, as a sync job reads it. */
    private static ResultCursor cursor(String sql) throws Exception {
        // Opens a connection through SelectTest, unwraps it to JdbcConnection, opens a session,
        // then prepares and executes the parsed query to obtain a ResultCursor.
        try (Connection c = SelectTest.connect("")) {
            Session session = c.unwrap(JdbcConnection.class).openSession(false);
            return session.execute(session.prepare(new RequestHandle(Query.parse(sql), 1)), null, 0);
        }
    }

    @Test
    public void cursorsOverTheDriversUsers() throws Exception {
        // Rows of Id and CreatedDateTime from the regular SELECT path, used as the reference for
        // row counts and the maximum timestamp.
        List<String> expected = SelectTest.rows("", "SELECT Id, CreatedDateTime FROM Users");
        // DeletedColumnWrapper adds a BOOLEAN column _cdatasync_deleted after the source columns,
        // and every row reports FALSE in it.
        ResultCursor deleted = new DeletedColumnWrapper(cursor("SELECT * FROM Users"));
        Column[] columns = deleted.getColumns();
        assertEquals("_cdatasync_deleted", columns[columns.length - 1].getName());
        assertEquals(Types.BOOLEAN, columns[columns.length - 1].getSqlType());
        int rows = 0;
        while (deleted.next()) {
            assertEquals(Boolean.FALSE, deleted.getValue(columns.length - 1));
            rows++;
        }
        deleted.close();
        assertEquals(expected.size(), rows);

        CursorSettings settings = new CursorSettings();
        // Given in lower case while the column is CreatedDateTime, so the tracking column is
        // matched without regard to case.
        settings.trackingColumn = "createddatetime";
        MaxTrackingCursor tracking = new MaxTrackingCursor(new FiniteNumberResultSet(cursor("SELECT * FROM Users")), settings);
        // The maximum is gathered as rows are read, so the cursor must be drained before
        // getMaxValue is asked.
        while (tracking.next()) {
        }
        // Recomputes the maximum from the reference text: "null" values are skipped and a value
        // without a trailing Z gets one, so it parses as UTC.
        Timestamp max = null;
        for (String row : expected) {
            String t = row.split("\\|")[1];
            Timestamp ts = t.equals("null") ? null : Timestamp.from(java.time.Instant.parse(t.endsWith("Z") ? t : t + "Z"));
            max = ts != null && (max == null || ts.after(max)) ? ts : max;
        }
        assertEquals(max.getTime(), ((TimestampValue) tracking.getMaxValue()).toMillis());
    }

    /**
     * One column named v and one row per argument; a null argument gives a null cell.
     */
    private static ResultCursor values(int sqlType, Object... values) {
        Vector<Vector> rows = new Vector<Vector>();
        for (Object v : values) {
            rows.add(new Vector(java.util.Arrays.asList(v)));
        }
        return new ResultSetBuilder(null, null).build(new Column[] {new Column("v", sqlType)}, rows).openCursor();
    }

    private static Object max(int sqlType, Object... values) throws Exception {
        CursorSettings settings = new CursorSettings();
        // Upper-case "V" against the column name "v" again shows the case-insensitive match.
        settings.trackingColumn = "V";
        MaxTrackingCursor c = new MaxTrackingCursor(values(sqlType, values), settings);
        while (c.next()) {
        }
        return c.getMaxValue();
    }

    @Test
    public void trackingMaximumByTypeAndFiniteNumbers() throws Exception {
        // The null date is skipped; of the three remaining dates 2024-05-02 is the latest.
        assertEquals(java.sql.Date.valueOf("2024-05-02").getTime(), ((DateValue) max(Types.DATE, java.sql.Date.valueOf("2024-01-09"), null,
                java.sql.Date.valueOf("2024-05-02"), java.sql.Date.valueOf("2023-12-31"))).getMillis());
        assertEquals(12L, max(Types.BIGINT, 3L, 12L, 7L));
        assertEquals(9, max(Types.INTEGER, 9, -1));
        // Hex strings of equal length compare by value: 0x0b00 is above both 0x0aff and 0x0a10.
        assertEquals("0x0b00", max(Types.VARCHAR, "0x0a10", "0x0b00", "0x0aff"));
        // Between 0x0a and 0x0bff the lengths differ, so the first value is kept.
        assertEquals("hex of another length is not compared", "0x0a", max(Types.VARCHAR, "0x0a", "0x0bff"));
        // Digit strings compare as numbers: 120 wins although "99" sorts above "120" as text.
        assertEquals("120", max(Types.VARCHAR, "99", "120", "7"));
        // An empty cursor yields no maximum, so null comes back.
        assertNull(max(Types.VARCHAR));

        // NaN and both infinities, including a float infinity, are read as null; only 2.5 passes
        // through.
        ResultCursor finite = new FiniteNumberResultSet(values(Types.DOUBLE, Double.NaN, Double.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, 2.5));
        List<Object> read = new ArrayList<Object>();
        while (finite.next()) {
            read.add(finite.getValue(0, Types.DOUBLE));
        }
        assertEquals(java.util.Arrays.asList(null, null, null, 2.5), read);
    }

    @Test
    public void convertersAndDecimals() throws Exception {
        CursorSettings settings = new CursorSettings();
        // In UTC the 22:30Z timestamp stays on 5 March, whereas a zone ahead of UTC would move it
        // to the next day.
        settings.formatContext = TimeZone.getTimeZone("UTC");
        DateValueConverter dates = new DateValueConverter();
        Timestamp ts = Timestamp.from(java.time.Instant.parse("2024-03-05T22:30:00Z"));
        assertEquals("2024-03-05", dates.convert(new TimestampValue(ts), settings));
        // Once datePattern is set, the same value is written with its time.
        settings.datePattern = "dd.MM.yyyy HH:mm";
        assertEquals("05.03.2024 22:30", dates.convert(new TimestampValue(ts), settings));
        settings.formatContext = null;
        // With formatContext null a java.sql.Date is also accepted and is written at midnight.
        assertEquals("01.02.2024 00:00", dates.convert(java.sql.Date.valueOf("2024-02-01"), settings));
        assertNull(dates.convert(null, settings));
        // A String is not a date value, so convert throws DataSourceException with code
        // "DateValueCast".
        try {
            dates.convert("2024-01-01", settings);
            fail();
        } catch (DataSourceException e) {
            assertEquals("DateValueCast", e.getCode());
        }

        // Each binary type read as VARCHAR is written as 0x plus two lower-case hex digits per
        // byte: 0 gives 00, -1 gives ff and 16 gives 10.
        for (int binary : new int[] {Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY}) {
            ValueConverter c = TypeHandlerFactory.getHandler(binary, Types.VARCHAR, settings);
            assertEquals("0x00ff10", c.convert(new byte[] {0, -1, 16}, Types.VARCHAR, null, null));
        }
        // Binary to binary, and a non-binary source, both get the shared defaultHandler.
        assertSame(TypeHandlerFactory.defaultHandler, TypeHandlerFactory.getHandler(Types.BINARY, Types.BINARY, settings));
        assertSame(TypeHandlerFactory.defaultHandler, TypeHandlerFactory.getHandler(Types.INTEGER, Types.VARCHAR, settings));

        assertEquals(new BigDecimal("-12.50"), BigDecimalUtil.parseDecimal("-12.50", null));
        // An empty string returns the supplied default, here BigDecimal.ONE.
        assertEquals(BigDecimal.ONE, BigDecimalUtil.parseDecimal("", BigDecimal.ONE));
        java.util.Locale locale = java.util.Locale.getDefault();
        // US locale makes the comma the grouping separator; the finally block restores the
        // previous default for other tests.
        java.util.Locale.setDefault(java.util.Locale.US);
        try {
            assertEquals(new BigDecimal("1234567.891"), BigDecimalUtil.parseDecimal("1,234,567.891", null));
            // Trailing letters and a wholly non-numeric string are both rejected, and the message
            // includes the input.
            for (String bad : new String[] {"12abc", "abc"}) {
                try {
                    BigDecimalUtil.parseDecimal(bad, null);
                    fail(bad);
                } catch (ValueFormatException e) {
                    assertTrue(e.getMessage().contains(bad));
                }
            }
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // Output is written in plain notation, so 1E+3 becomes 1000.
        assertEquals("1000", BigDecimalUtil.formatDecimal(new BigDecimal("1E+3")));
    }
}
