package MiraRio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The session's "connection" object: the connection properties, read case-insensitively, and the metadata of the
 * connection, read once through the system scripts and kept until clearMetadataCache: its tables and views (the rows
 * of sys_tables, i.e. the ListTables and ListViews ops) and their columns (the rows of sys_tablecolumns, i.e. the
 * ListColumns op).
 */
public class Connection2 {
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private List<ConnectionOptions> tables;
    private Map<String, Column[]> columns;

    public Connection2(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /** The connection properties, by name in any case. */
    public Map<String, String> getProperties() {
        return java.util.Collections.unmodifiableMap(properties);
    }

    /** Checks a constraint of the connection on an operation: a named constraint is a permission it must have. */
    public void applyConstraint(String constraintType, String operation) throws DataSourceException {
        if (!ConfigUtil.isNullOrEmpty(constraintType)) {
            requirePermission(constraintType, operation);
        }
    }

    /**
     * Checks that the connection may use a permission (such as "diskio") for an operation. A driver run in the
     * caller's own process has every permission; nothing here takes one away.
     */
    public void requirePermission(String permission, String operation) throws DataSourceException {
    }

    /** Sets a property for the rest of the connection (such as the PKCE verifier of an authorization URL). */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** The catalog of the connection's tables: none. */
    public String getCatalog() {
        return null;
    }

    /** The schema of the connection's tables: none. */
    public String getSchema() {
        return null;
    }

    /** The session that runs statements on the connection (a new one when isNew); only a JdbcConnection has one. */
    public Session openSession(boolean isNew) throws Exception {
        throw ErrorFactory.create(ErrorCategory.CORE, "The connection has no session.");
    }

    /** The objects a script's ops can ask for: "connection". */
    public Hashtable<String, Object> getScriptObjects() {
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("connection", this);
        return objects;
    }

    /** An op's request settings: a new row holding the op's input, then the connection's properties it lacks. */
    public static ResponseRow requestSettings(DatabaseSession session) throws DataSourceException {
        ResponseRow row = session.getConnection();
        if (session.getRoot() != null) {
            ConfigUtil.copySettings(session.getRoot(), row, true);
        }
        applyConnectionSettings(session, row, (Connection2) session.getObject("connection"));
        return row;
    }

    /** Copies the connection's properties into the row, where the row has no value of that name. */
    public static void applyConnectionSettings(DatabaseSession session, ResponseRow row, Connection2 connection) {
        for (Map.Entry<String, String> p : connection.properties.entrySet()) {
            if (row.get(p.getKey()) == null) {
                row.set(p.getKey(), p.getValue());
            }
        }
    }

    /** The tables (TableType TABLE) of the connection; the arguments name a catalog, schema or table (null: all). */
    public Iterable<ConnectionOptions> getEntities(String catalog, String schema, String table) throws DataSourceException {
        return getTables(table, "TABLE");
    }

    /** The views (TableType VIEW): read only. */
    public Iterable<ConnectionOptions> getReadOnlyEntities(String catalog, String schema, String table) throws DataSourceException {
        return getTables(table, "VIEW");
    }

    private synchronized List<ConnectionOptions> getTables(String table, String type) throws DataSourceException {
        if (tables == null) {
            List<ConnectionOptions> list = new ArrayList<ConnectionOptions>();
            for (Map<String, String> row : runScript("SYS_TABLES.RSD")) {
                list.add(new ConnectionOptions(row.get("TableName"), row));
            }
            tables = list;
        }
        List<ConnectionOptions> result = new ArrayList<ConnectionOptions>();
        for (ConnectionOptions t : tables) {
            if (ConfigUtil.equalsIgnoreCase(type, t.getProperty("TableType")) && (table == null || ConfigUtil.namesEqual(table, t.getName()))) {
                result.add(t);
            }
        }
        return result;
    }

    /** The columns of the table, in the order the ListColumns op gives them; none for a table it doesn't know. */
    public synchronized Column[] getColumns(String catalog, String schema, String table) throws DataSourceException {
        if (columns == null) {
            Map<String, List<Column>> byTable = new LinkedHashMap<String, List<Column>>();
            for (Map<String, String> row : runScript("SYS_TABLECOLUMNS.RSD")) {
                Column c = new Column(row.get("ColumnName"), SqlTypeNames.getTypeCode(row.get("DataTypeName")),
                        ConfigUtil.parseInt(row.get("Length"), 0));
                c.getProperties().putAll(row);
                byTable.computeIfAbsent(row.get("TableName").toLowerCase(), k -> new ArrayList<Column>()).add(c);
            }
            columns = new HashMap<String, Column[]>();
            byTable.forEach((name, list) -> columns.put(name, list.toArray(new Column[0])));
        }
        Column[] result = table == null ? null : columns.get(table.toLowerCase());
        return result == null ? new Column[0] : result;
    }

    /** Forgets the tables and columns read so far: the next use reads them again. */
    public synchronized void clearMetadataCache() {
        tables = null;
        columns = null;
    }

    /*
     * What a connection wrapper (AzureAdMetadataSource's) passes on from the connection it wraps. A connection of the
     * driver has no separate metadata session, type system, transport, caches, property sets, executors, resources,
     * session state or statistics (null), no schemas, capabilities or SQL functions of its own, and no listeners.
     */

    public Session getMetadataSession() {
        return null;
    }

    public Session getBaseMetadataSession() {
        return getMetadataSession();
    }

    public TypeSystem getTypeSystem() {
        return null;
    }

    public Transport getTransport(boolean create) throws Exception {
        return null;
    }

    public List<String> getSchemas() {
        return new ArrayList<String>();
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return ConfigUtil.parseBoolean(getProperty(name), defaultValue);
    }

    public int getIntProperty(String name, int defaultValue) {
        return ConfigUtil.parseInt(getProperty(name), defaultValue);
    }

    public Object getCapability(Capability capability) {
        return null;
    }

    public Object lookupCapability(Capability capability) {
        return getCapability(capability);
    }

    public String getCapabilityString(Capability capability, String defaultValue) {
        return defaultValue;
    }

    public String[] getCapabilityList(Capability capability, String[] defaultValue) {
        return defaultValue;
    }

    public boolean getCapabilityFlag(Capability capability, boolean defaultValue) {
        return defaultValue;
    }

    public int getCapabilityInt(Capability capability, int defaultValue) {
        return defaultValue;
    }

    public CapabilityOverrides getCapabilityOverrides() {
        return null;
    }

    public String getQueryIdLabel() {
        return null;
    }

    /** The name of the data source: that of the driver's scripts. */
    public String getDataSourceName() {
        return "AzureAD";
    }

    public QueryCache getQueryCache() {
        return null;
    }

    public PropertySet getConnectionProperties() {
        return null;
    }

    public PropertySet getSessionProperties() {
        return null;
    }

    public PropertySet getDefaultProperties() {
        return null;
    }

    /** The tables (TableType TABLE) of that name, or all. */
    public ConnectionOptions[] getTableOptions(String catalog, String schema, String table) throws Exception {
        return getTables(table, "TABLE").toArray(new ConnectionOptions[0]);
    }

    /** The views (TableType VIEW) of that name, or all. */
    public ConnectionOptions[] getViewOptions(String catalog, String schema, String table) throws Exception {
        return getTables(table, "VIEW").toArray(new ConnectionOptions[0]);
    }

    public RuleSet getRewriteRules() {
        return RuleSet.of(RuleSet.DEFAULT_RULES);
    }

    public void addListener(ConnectionListener listener) {
    }

    public FunctionRegistry getFunctionRegistry() {
        return null;
    }

    public FunctionResolver getFunctionResolver(Statement2 statement) {
        return getFunctionRegistry();
    }

    public StatementExecutor createExecutor() throws Exception {
        return null;
    }

    public ResourceManager getResourceManager() {
        return null;
    }

    public Logger2 getLogger() {
        return null;
    }

    /** Writes to the connection's log, when it has one. */
    public void log(int level, LogCategory category, String message) {
        if (getLogger() != null) {
            getLogger().log(level, category, message);
        }
    }

    /** Writes the message, its {n} replaced by the arguments, to the connection's log. */
    public void logFormatted(int level, LogCategory category, String message, Object... args) {
        log(level, category, Messages.format(message, args));
    }

    /** Writes a message of the query log (category 256 of the driver's callers) at the level of queries (3). */
    public void logMessage(int category, String message) {
        log(3, LogCategory.QUERY, message);
    }

    /** The columns of each table of the statement, as filters by the table's name in lower case. */
    public Hashtable<String, ColumnFilter> getColumnFilters(Statement2 statement) throws Exception {
        Hashtable<String, ColumnFilter> filters = new Hashtable<String, ColumnFilter>();
        for (Table t : TableCollector.collect(statement)) {
            filters.put(t.getName().toLowerCase(), new ColumnFilter(getColumns(t.getCatalog(), t.getSchema(), t.getName())));
        }
        return filters;
    }

    public SessionState getSessionState() {
        return null;
    }

    public int getConnectionId() {
        return System.identityHashCode(this);
    }

    /** The connection a wrapper stands for: this one. */
    public Connection2 getBaseConnection() {
        return this;
    }

    public StatisticsCollector getStatistics() {
        return null;
    }

    /** This connection as the type asked for; an error when it is not one. */
    public <T> T unwrap(Class<T> type) throws java.sql.SQLException {
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        throw new java.sql.SQLException("Not a wrapper for " + type + ".");
    }

    /** The rows the system script pushes, each as its values by name (the first value of each). */
    private List<Map<String, String>> runScript(String script) throws DataSourceException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Object o : new FeedWriter(getScriptObjects()).run(script, null, null)) {
            Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            ((Map<String, Vector>) ((RsbItem) o).getAttributes()).forEach((k, v) -> row.put(k, v.isEmpty() ? null : (String) v.get(0)));
            rows.add(row);
        }
        return rows;
    }
}
