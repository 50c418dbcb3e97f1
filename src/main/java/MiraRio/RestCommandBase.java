package MiraRio;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The OData write behind INSERT, UPDATE and DELETE (the ops of sys_data's POST, MERGE and DELETE). From the session's
 * objects "query" (the statement) and "connection" it writes the request settings (settings: the session's input, the
 * connection's properties, then propertyname/propertyvalue/propertytype for each column the statement writes, the
 * column's other:internalcolumnname and other:internaldatatype) and sends them with ODataConnector: an INSERT as a POST
 * to the table's entity set (requestUrl, else the url setting, with the table's name in lower case), an UPDATE as a
 * PATCH and a DELETE as a DELETE of the entity of the WHERE's id. Each row written is pushed: the created entity, or
 * the entity's URL as id. A column may be one of the table's or of a view over it (other:tablerealname, such as
 * UsersAdvancedFields over Users). A subclass sets its flags in execute, then calls runQuery.
 */
public abstract class RestCommandBase {
    protected String format = "json";
    protected String protocolVersion = "4.0";
    protected String requestUrl;
    protected ResponseRow settings;
    protected Connection2 properties;
    private String dateFormat;

    /** The request settings start as the op's input with the connection's properties. */
    protected void initialize(DatabaseSession session) throws DataSourceException {
        settings = Connection2.requestSettings(session);
        properties = (Connection2) session.getObject("connection");
    }

    /** The format the body's date-times are written in (.NET style). */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDescription() {
        return "OData write";
    }

    /** Adds the column with its value to the properties of the request body. */
    protected void addFieldIfIncluded(Column column, String entityType, ConnectionOptions options, String value, Hashtable<String, Column> columns)
            throws DataSourceException {
        FeedItemSettings row = (FeedItemSettings) settings;
        int i = row.getCount("propertyname");
        row.set("propertyname", ConfigUtil.defaultIfEmpty(column.getProperty("other:internalcolumnname"), column.getName()), i);
        row.set("propertyvalue", value == null ? "null" : value, i);
        row.set("propertyisnull", String.valueOf(value == null), i);
        row.set("propertytype", ConfigUtil.defaultIfEmpty(column.getProperty("other:internaldatatype"), "Edm.String"), i);
    }

    protected void runQuery(DatabaseSession session) throws DataSourceException {
        Query query = (Query) session.getObject("query");
        Statement2 statement = query.getStatement();
        String table = statement.getTableName();
        ConnectionOptions options = SettingsParser.getTableOptions(properties, null, null, table, true, false);
        if (options == null) {
            throw ErrorFactory.create("The table {0} does not exist.", table);
        }
        Hashtable<String, Column> columns = new Hashtable<String, Column>();
        for (Column c : options.getColumns()) {
            columns.put(c.getName().toLowerCase(), c);
        }
        for (String[] view : AzureAdMetadata.getDefault().getViews()) {
            int real = Arrays.asList(view).indexOf("other:tablerealname");
            for (Column c : real > 0 && ConfigUtil.equalsIgnoreCase(view[real + 1], table) ? properties.getColumns(null, null, view[2]) : new Column[0]) {
                columns.putIfAbsent(c.getName().toLowerCase(), c);
            }
        }
        for (ComparisonExpression pair : statement.getValues()) {
            String name = ((ParseResult) pair.getLeft()).getName();
            Column column = columns.get(name.toLowerCase());
            if (column == null) {
                throw ErrorFactory.create("The column {0} does not exist in the table {1}.", name, table);
            }
            addFieldIfIncluded(column, table, options, pair.getRight().hasValue() ? pair.getRight().getValue().toString() : null, columns);
        }
        if ("{}".equals(settings.get("postdata"))) {
            settings.remove("postdata"); // an empty document: the body is built from the columns
        }
        if (dateFormat != null) {
            settings.set("DateTimeOffsetFormat", dateFormat);
        }
        String entitySet = ConfigUtil.defaultIfEmpty(requestUrl, settings.get("url")) + table.toLowerCase();
        String id = SettingsParser.getFilterValue(statement.getWhere(), "id");
        QueryType type = query.getType();
        if (type == QueryType.INSERT) {
            settings.set("customUrl", entitySet);
        } else {
            settings.set("id", entitySet + "/" + ConfigUtil.urlEncode(id));
        }
        session.executeWithMode(new Command() {
            public void execute(DatabaseSession write) throws DataSourceException {
                ODataConnector odata = new ODataConnector(write);
                odata.setVersion(protocolVersion);
                odata.setFormat(format.toUpperCase());
                if (type == QueryType.INSERT) {
                    odata.insert("POST");
                } else if (type == QueryType.UPDATE) {
                    odata.update("PATCH");
                } else {
                    odata.delete("DELETE");
                }
            }

            public String getDescription() {
                return "OData write";
            }
        }, settings, row -> {
            ConfigUtil.copySettings(row, session.getSchema(), true);
            session.commit();
        });
        if (type == QueryType.DELETE) {
            session.putString("id", settings.get("id"));
            session.commit();
        }
    }
}
