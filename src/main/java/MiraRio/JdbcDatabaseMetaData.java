/*
 * Answers catalog questions with small in-memory results. Each catalog method gathers rows as
 * Vectors and filters names through matches. It then hands the rows and their column labels to
 * result, which types the columns and opens them as a JdbcResultSet. Procedures come from the
 * scripts listed by the default AzureAdMetadata, and the session describes their parameters and
 * result columns.
 */
package MiraRio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * The driver's own DatabaseMetaData (through JdbcProxy; TracedDatabaseMetaData wraps it): what the driver and its
 * connection are, and the catalog: the tables and views and their columns (the connection's metadata, as sys_tables
 * and sys_tablecolumns read them), their keys, and the procedures with their parameters and result columns (the
 * procedure scripts' inputs and outputs; the hidden ones left out). Name patterns are LIKE patterns (% and _).
 */
public class JdbcDatabaseMetaData {
    /**
     * The connection whose entities, columns, properties and session every catalog method reads,
     * and which result passes to the ResultSetBuilder.
     */
    private final JdbcConnection connection;

    public JdbcDatabaseMetaData(JdbcConnection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getURL() {
        return connection.getUrl();
    }

    public String getUserName() {
        return connection.getProperty("User");
    }

    public String getDatabaseProductName() {
        return "Microsoft Azure AD (Microsoft Graph)";
    }

    public String getDatabaseProductVersion() {
        return "v1.0";
    }

    public String getDriverName() {
        return "MiraRio Azure AD JDBC driver";
    }

    public String getDriverVersion() {
        return AzureAdDriver.MAJOR_VERSION + "." + AzureAdDriver.MINOR_VERSION;
    }

    public int getDriverMajorVersion() {
        return AzureAdDriver.MAJOR_VERSION;
    }

    public int getDriverMinorVersion() {
        return AzureAdDriver.MINOR_VERSION;
    }

    public int getJDBCMajorVersion() {
        return 4;
    }

    public int getJDBCMinorVersion() {
        return 2;
    }

    public String getIdentifierQuoteString() {
        return "\"";
    }

    public boolean isReadOnly() {
        return connection.isReadOnly();
    }

    public int getDefaultTransactionIsolation() {
        return Connection.TRANSACTION_NONE;
    }

    public boolean supportsTransactions() {
        return false;
    }

    public boolean supportsTransactionIsolationLevel(int level) {
        return level == Connection.TRANSACTION_NONE;
    }

    /** Name characters besides letters, digits and '_' (see StringInput). */
    public String getExtraNameCharacters() {
        return "$#";
    }

    /** The keywords that are not SQL:2003 keywords. */
    public String getSQLKeywords() {
        return "EXEC";
    }

    /** No SQL functions are supported yet. */
    public String getNumericFunctions() {
        return "";
    }

    public String getStringFunctions() {
        return "";
    }

    public String getSystemFunctions() {
        return "";
    }

    public String getTimeDateFunctions() {
        return "";
    }

    /** Names keep their case. */
    public boolean storesUpperCaseIdentifiers() {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() {
        return false;
    }

    /**
     * catalog and schemaPattern are not read, and every row has a null catalog and schema. With
     * types null both kinds are listed; otherwise only TABLE and VIEW among the given types count.
     * Tables come before views, each in the connection's order.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
        Vector<Vector> rows = new Vector<Vector>();
        for (String type : new String[] {"TABLE", "VIEW"}) {
            if (types == null || Arrays.asList(types).contains(type)) {
                for (ConnectionOptions t : type.equals("TABLE") ? connection.getEntities(null, null, null) : connection.getReadOnlyEntities(null, null, null)) {
                    if (matches(t.getName(), tableNamePattern)) {
                        rows.add(row(null, null, t.getName(), type, t.getProperty("Description"), null, null, null, null, null));
                    }
                }
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
                "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
    }

    public ResultSet getTableTypes() throws Exception {
        return result(new Vector<Vector>(Arrays.asList(row("TABLE"), row("VIEW"))), "TABLE_TYPE");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws Exception {
        Vector<Vector> rows = new Vector<Vector>();
        // Entities and read-only entities are both searched, so the columns of views follow all
        // the columns of tables.
        for (Iterable<ConnectionOptions> list : Arrays.asList(connection.getEntities(null, null, null), connection.getReadOnlyEntities(null, null, null))) {
            for (ConnectionOptions t : list) {
                // position counts every column of the table, including those the column pattern
                // drops, so ORDINAL_POSITION stays the column's place in the table: with columns
                // Id, Name, Mail and the pattern M%, only Mail is listed, at position 3.
                int position = 0;
                // A table whose name doesn't match gets an empty array, so its columns are never
                // fetched.
                for (Column c : matches(t.getName(), tableNamePattern) ? connection.getColumns(null, null, t.getName()) : new Column[0]) {
                    position++;
                    if (matches(c.getName(), columnNamePattern)) {
                        // A column with no positive length is reported with size 2000; every
                        // column is reported nullable, radix 10, and neither autoincrement nor
                        // generated.
                        rows.add(row(null, null, t.getName(), c.getName(), c.getSqlType(), c.getTypeInfo(), c.getLength() > 0 ? c.getLength() : 2000, null,
                                null, 10, DatabaseMetaData.columnNullable, c.getProperty("Description"), null, null, null, null, position, "YES", null, null,
                                null, null, "NO", "NO"));
                    }
                }
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
                "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
                "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
                "IS_GENERATEDCOLUMN");
    }

    /**
     * table is taken as a name, not a pattern. Key columns are those whose IsKey property parses
     * as true (missing: false); KEY_SEQ counts from 1 in column order, so key columns Id and
     * Tenant of Users give (Id, 1, PK_Users) and (Tenant, 2, PK_Users).
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        Vector<Vector> rows = new Vector<Vector>();
        short seq = 0;
        for (Column c : connection.getColumns(null, null, table)) {
            if (ConfigUtil.parseBoolean(c.getProperty("IsKey"), false)) {
                rows.add(row(null, null, table, c.getName(), ++seq, "PK_" + table));
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
        Vector<Vector> rows = new Vector<Vector>();
        for (String name : procedures(procedureNamePattern)) {
            // Each procedure is reported as returning a result, with its info element's
            // description as REMARKS and its name as SPECIFIC_NAME.
            rows.add(row(null, null, name, null, null, null, info(name).getAttribute("description"), (short) DatabaseMetaData.procedureReturnsResult, name));
        }
        return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "reserved1", "reserved2", "reserved3", "REMARKS",
                "PROCEDURE_TYPE", "SPECIFIC_NAME");
    }

    /** The inputs (procedureColumnIn) and the result columns (procedureColumnResult) of each procedure. */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws Exception {
        Vector<Vector> rows = new Vector<Vector>();
        for (String name : procedures(procedureNamePattern)) {
            ResultDescriptor procedure = connection.getSession().describe(name);
            // Counts every parameter, also those the pattern drops, so ORDINAL_POSITION is the
            // parameter's place in the procedure.
            int position = 0;
            for (ProcedureParameter p : procedure.getParameters()) {
                position++;
                if (matches(p.getName(), columnNamePattern)) {
                    // A required parameter is procedureNoNulls, any other procedureNullable; the
                    // desc and default attributes become REMARKS and COLUMN_DEF.
                    rows.add(procedureColumn(name, p.getName(), DatabaseMetaData.procedureColumnIn, p.isRequired() ? DatabaseMetaData.procedureNoNulls
                            : DatabaseMetaData.procedureNullable, (String) p.getAttribute("desc"), (String) p.getAttribute("default"), position));
                }
            }
            for (ResultColumnInfo c : procedure.getColumnInfos()) {
                if (matches(c.name, columnNamePattern)) {
                    // Result columns keep their own nullability and get no remarks, no default and
                    // position 0.
                    rows.add(procedureColumn(name, c.name, DatabaseMetaData.procedureColumnResult, c.nullable, null, null, 0));
                }
            }
        }
        return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
                "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
                "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
    }

    /**
     * One row of getProcedureColumns: every column is typed VARCHAR with precision, length and
     * octet length 2000, and IS_NULLABLE is NO only for procedureNoNulls.
     */
    private static Vector procedureColumn(String procedure, String name, int type, int nullable, String remarks, String def, int position) {
        return row(null, null, procedure, name, (short) type, Types.VARCHAR, "VARCHAR", 2000, 2000, null, null, (short) nullable, remarks, def,
                null, null, 2000, position, nullable == DatabaseMetaData.procedureNoNulls ? "NO" : "YES", procedure);
    }

    /** The names of the procedures whose scripts are not hidden, sorted. */
    private String[] procedures(String pattern) throws Exception {
        Vector<String> names = new Vector<String>();
        // Only keys ending in .RSB, in that case, are scripts; the last four characters are cut
        // off, so GetUsers.RSB is read as GetUsers.
        for (String key : AzureAdMetadata.getDefault().getTableNames()) {
            ScriptElement info = key.endsWith(".RSB") ? info(key.substring(0, key.length() - 4)) : null;
            // The name listed is the info element's title, not the file name; a script with no
            // info element or no title is left out.
            String name = info == null ? null : info.getAttribute("title");
            // A script is hidden when other:ishidden is true in any case; the pattern is tested
            // against the title.
            if (name != null && !"true".equalsIgnoreCase(info.getAttribute("other:ishidden")) && matches(name, pattern)) {
                names.add(name);
            }
        }
        String[] sorted = names.toArray(new String[0]);
        // Sorted without regard to case, so b and A come out as A, b.
        Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        return sorted;
    }

    /** The rsb:info of the procedure's script. */
    private static ScriptElement info(String procedure) throws DataSourceException {
        // The first child whose name ends in :info, whatever its prefix, is taken.
        for (Object o : ScriptElement.parse(AzureAdMetadata.getDefault().getSchema(procedure + ".RSB")).getChildren()) {
            if (((ScriptElement) o).getName().endsWith(":info")) {
                return (ScriptElement) o;
            }
        }
        return null;
    }

    private static boolean matches(String name, String pattern) {
        return pattern == null || LikeMatcher.matches(name, pattern);
    }

    private static Vector row(Object... values) {
        return new Vector(Arrays.asList(values));
    }

    /** A result of these rows; a column's type is that of its first value (VARCHAR when none has one). */
    private ResultSet result(Vector<Vector> rows, String... names) throws Exception {
        // For each column the first non-null value over all rows decides: KEY_SEQ from ++seq is a
        // Short and gives SMALLINT, an Integer gives INTEGER, and with no rows every column is
        // VARCHAR.
        Column[] columns = new Column[names.length];
        for (int i = 0; i < names.length; i++) {
            Object first = null;
            for (Vector r : rows) {
                first = first == null ? r.get(i) : first;
            }
            columns[i] = new Column(names[i], first instanceof Integer ? Types.INTEGER : first instanceof Short ? Types.SMALLINT : Types.VARCHAR);
        }
        // The result has no statement and reads all rows (maxRows 0).
        return JdbcResultSet.open(null, new ResultSetBuilder(connection, null).build(columns, rows).openCursor(), 0);
    }
}
