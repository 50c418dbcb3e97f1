package MiraRio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The base of a ListColumns op over an OData service: it loads the service's $metadata (CSDL, through
 * ODataConnector) and writes one row per column of each entity set through the session (dbSession): a complex
 * property as one column per leaf (a_b, other:internalcolumnname "a.b", other:internaldatatype "ns.a|Edm.X"), a
 * collection as one VARCHAR column (other:iscollection), no navigation properties. A subclass maps entity sets to its
 * tables (addColumnMetadata) and adds keys to a column's row (processColumn). Each column is written once per table
 * (a later row of the same table and column is dropped); with an input TableName, only that table's rows are pushed.
 */
public abstract class BaseDataSource implements Command {
    /**
     * This is static, so it is shared by every instance and connection. It is loaded once, from
     * the first caller's connection.
     */
    private static Set<String> advancedUserColumns;
    protected ResponseRow settings;
    protected DatabaseSession dbSession;
    protected Connection2 connectionProperties;
    /** The columns written to the current table (lower case); a subclass clears it when it starts another table. */
    protected final HashSet<String> columnCache = new HashSet<String>();
    /** Whether a subclass wants its schema cached: the schema is read again on each load (the connection caches the columns). */
    protected boolean cacheEnabled = true, cacheSchema = true, useSchemaCache = true;
    /** The service filters and sorts on any column: the columns get other:supportsfilter / other:supportsorderby true. */
    protected boolean filterEnabled = true, orderEnabled = true;
    /** The service pages its results (a flag for subclasses; the columns' rows don't carry it). */
    protected boolean pagingEnabled = true;

    public abstract void loadSchema(DatabaseSession session) throws DataSourceException;

    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        loadSchema(session);
    }

    /** dbSession, connectionProperties, and settings: the session's input plus the connection's properties. */
    protected void initialize(DatabaseSession session) throws DataSourceException {
        connectionProperties = (Connection2) session.getObject("connection");
        settings = Connection2.requestSettings(session);
        // Without a root there is no TableName filter, and every table's rows are pushed.
        String table = session.getRoot() == null ? null : session.getProperty("TableName");
        // Unlike columnCache, this set lives as long as this proxy and is never cleared by a
        // subclass.
        Set<String> written = new HashSet<String>();
        // Only commit is intercepted; every other call goes to the real session unchanged.
        dbSession = (DatabaseSession) Proxy.newProxyInstance(DatabaseSession.class.getClassLoader(), new Class<?>[] {DatabaseSession.class},
                (proxy, method, args) -> {
                    ResponseRow row = session.getSchema();
                    if (method.getName().equals("commit")) {
                        // This runs on every commit, including the ones dropped below.
                        row.set("SystemDataType", row.get("DataTypeName")); // sys_tablecolumns' column for the type name
                    }
                    // written.add runs first, so a row of another table is still recorded as
                    // written. The key is lowercased, e.g. "users.displayname".
                    if (method.getName().equals("commit") && (!written.add((row.get("TableName") + "." + row.get("columnname")).toLowerCase())
                            || !ConfigUtil.isNullOrEmpty(table) && !ConfigUtil.namesEqual(table, row.get("TableName")))) {
                        // The row is cleared without committing, so its values don't carry into
                        // the next column's row.
                        row.remove("*"); // a column already written, or of another table than the one asked for
                        return null;
                    }
                    try {
                        return method.invoke(session, args);
                    } catch (InvocationTargetException ex) {
                        // The cause is unwrapped so callers see the session's own exception rather
                        // than InvocationTargetException.
                        throw ex.getCause();
                    }
                });
    }

    /** Loads the service's $metadata (settings url) and writes the columns of each of its entity sets. */
    protected void finishLoad(DatabaseSession session) throws DataSourceException {
        // A one-slot array, because the anonymous Command can only capture effectively final
        // locals.
        MetadataSchema[] loaded = new MetadataSchema[1];
        session.executeWith(new Command() {
            public void execute(DatabaseSession s) throws DataSourceException {
                ODataConnector odata = new ODataConnector(s);
                odata.setVersion(s.getProperty("odataversion"));
                odata.setFormat(s.getProperty("format"));
                odata.loadMetadata(false);
                loaded[0] = odata.getMetadata();
            }

            public String getDescription() {
                return "Loads the service's $metadata.";
            }
        }, settings);
        MetadataSchema schema = loaded[0];
        for (SchemaTable table : schema.tables) {
            for (java.util.Map.Entry<String, String> set : table.entitySets.entrySet()) {
                TableEntry type = schema.findType(set.getValue());
                // An entity set whose type isn't found, or is complex, gives no table.
                if (type != null && !type.isComplex) {
                    // The entity set's name becomes the table name. A null column writes every
                    // property.
                    addColumnMetadata(schema, session, set.getKey(), type, schema.findSchema(set.getValue()), null, type.name);
                }
            }
        }
    }

    /**
     * Writes the columns of the entity type as the table name: all its properties, or only column when it is given.
     * The key columns also get other:entityname (entityName) and other:schemanamespace.
     */
    protected void addColumnMetadata(MetadataSchema schema, DatabaseSession session, String name, TableEntry entry, SchemaTable table, ColumnEntry column,
            String entityName) throws DataSourceException {
        List<String> keys = schema.getKeys(entry);
        for (ColumnEntry property : schema.getColumns(entry)) {
            if (!property.isNavigation && (column == null || column.name.equals(property.name))) {
                addColumns(schema, name, property, property.name, property.name, "", keys.contains(property.name), 0, table, entityName);
            }
        }
        // The row is cleared after each table so nothing carries into the next.
        dbSession.getSchema().remove("*");
    }

    private void addColumns(MetadataSchema schema, String tableName, ColumnEntry property, String columnName, String internalName, String typePath,
            boolean isKey, int depth, SchemaTable table, String entityName) throws DataSourceException {
        // Collections are never expanded, even those of a complex type.
        TableEntry complex = property.isCollection() ? null : schema.findType(property.type);
        // The depth limit stops recursion through complex types that contain themselves. At depth
        // 8 the property becomes one Edm.String column. Example: Address (ns.Addr) with City
        // Edm.String gives Address_City, internal name Address.City, type "ns.Addr|Edm.String".
        if (complex != null && complex.isComplex && depth < 8) {
            for (ColumnEntry sub : schema.getColumns(complex)) {
                if (!sub.isNavigation) {
                    // Sub-properties are never keys, even under a key property.
                    addColumns(schema, tableName, sub, columnName + "_" + sub.name, internalName + "." + sub.name, typePath + property.type + "|", false,
                            depth + 1, table, entityName);
                }
            }
            return;
        }
        // Checked before the row is built. A property a_b and a complex a with sub-property b both
        // give a_b, and the later one is dropped.
        if (!columnCache.add((tableName + "." + columnName).toLowerCase())) {
            return;
        }
        String element = ColumnEntry.elementType(property.type);
        String edm = element.startsWith("Edm.") ? element : "Edm.String"; // an enum, or a collection of a complex type, is text
        ColumnLoadContext column = new ColumnLoadContext();
        column.tableName = tableName;
        column.columnName = columnName;
        column.internalColumnName = internalName;
        column.sourceType = edm;
        column.typeName = typePath + edm;
        column.isCollection = property.isCollection();
        // A collection is VARCHAR whatever its element type.
        column.sqlType = column.isCollection ? Types.VARCHAR : EdmTypes.edmTypeCode(edm);
        column.isKey = isKey;
        // Key columns count as generated even when they are not computed.
        column.isDbGenerated = isKey || property.isComputed;
        column.readOnly = property.isComputed;
        // True only for the leaves of a complex property.
        column.isComplex = depth > 0;
        column.description = property.description;
        if (isKey) {
            column.extraOptions = new Hashtable<String, String>();
            column.extraOptions.put("other:entityname", entityName);
            column.extraOptions.put("other:schemanamespace", table == null ? "" : table.namespace);
        }
        dbSession.getSchema().remove("*"); // a column the subclass skips leaves nothing for the next
        processColumn(column);
    }

    /** Writes the column's row and pushes it. */
    protected void processColumn(ColumnLoadContext column) throws DataSourceException {
        ResponseRow row = dbSession.getSchema();
        dbSession.putString("columnname", column.columnName);
        dbSession.putString("TableName", column.tableName);
        dbSession.putString("DataTypeName", dataTypeName(column.sqlType));
        dbSession.putString("iskey", String.valueOf(column.isKey));
        // True always overwrites, but false never replaces a value the subclass already set.
        if (column.readOnly || ConfigUtil.isNullOrEmpty(row.get("IsReadOnly"))) {
            dbSession.putString("IsReadOnly", String.valueOf(column.readOnly));
        }
        dbSession.putString("Description", column.description);
        dbSession.putString("other:internalcolumnname", column.internalColumnName);
        dbSession.putString("other:internaldatatype", column.typeName);
        dbSession.putString("other:datasourcedatatype", column.sourceType);
        if (column.isCollection) {
            dbSession.putString("other:iscollection", "true");
        }
        // A value the subclass already put in the row is kept.
        if (filterEnabled && ConfigUtil.isNullOrEmpty(row.get("other:supportsfilter"))) {
            dbSession.putString("other:supportsfilter", "true");
        }
        if (orderEnabled && ConfigUtil.isNullOrEmpty(row.get("other:supportsorderby"))) {
            dbSession.putString("other:supportsorderby", "true");
        }
        // extraOptions is null except for keys. It is written last, so it overrides the entries
        // above.
        for (java.util.Map.Entry<String, String> option : column.extraOptions == null ? new Hashtable<String, String>().entrySet() : column.extraOptions.entrySet()) {
            dbSession.putString(option.getKey(), option.getValue());
        }
        // The proxy may drop this commit, either as a duplicate or as a row of another table.
        dbSession.commit();
    }

    /** The SQL type name of a java.sql.Types code ("string", "datetime", "boolean", ...). */
    public String dataTypeName(int sqlType) {
        return EdmTypes.sqlTypeName(sqlType);
    }

    /** A Users column is not one of UsersAdvancedFields' own (those of USERSADVANCEDFIELDS.RSD other than its key). */
    public boolean isUserColumnAllowed(ColumnLoadContext column) throws DataSourceException {
        // The class lock makes concurrent first calls read the file once. The field is set only
        // after the set is complete.
        synchronized (BaseDataSource.class) {
            if (advancedUserColumns == null) {
                Set<String> names = new HashSet<String>();
                RsdReader reader = new RsdReader(connectionProperties, null);
                for (ResponseRow row : reader.readRows(reader.resolve("UsersAdvancedFields.rsd"))) {
                    if (!ConfigUtil.parseBoolean(row.get("info:iskey"), false)) {
                        // Lowercased so the check on column names ignores case.
                        names.add(row.get("info:name").toLowerCase());
                    }
                }
                advancedUserColumns = names;
            }
        }
        return !advancedUserColumns.contains(column.columnName.toLowerCase());
    }
}
