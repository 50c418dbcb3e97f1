package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The OData read behind the SELECT of a table (the op of sys_data's GET). From the session's objects "query" (the
 * SELECT the driver asks the source for) and "connection" it writes the request settings (attributes: the session's
 * input, the connection's properties, then select, filter, orderby, top, count, expand and the column mappings
 * mapfrom/mapto) and reads the table's URL (entityHref, else the table's other:TableHref) with ODataConnector, page
 * after page (@odata.nextLink), pushing each entity as a row, at most LIMIT rows. keyColumn "id" reads a single
 * entity. A reflected column (other:reflectvalue, such as a child table's parent id) = value is not sent in the
 * filter: the request selects by it, and each row gets the value the WHERE gives it (a row that holds another value
 * is left out). A subclass sets its flags and hrefs in execute, then calls executeQuery.
 */
public abstract class BaseQueryExecutor {
    protected String odataVersion = "4.0";
    protected ResponseRow attributes;
    protected Connection2 connection;
    protected FilterBuilder expander = new FilterBuilder();
    /**
     * Flags a subclass sets in execute. selectColumns sends the select list. strictCase false
     * lower-cases it. clientPaging false with a pageSize above 0 sends top = pageSize when the
     * query has no LIMIT.
     */
    protected boolean selectColumns = true, clientPaging = true, strictCase = true, allowUpdates = true, expandNavigation = true, useEtags = false;
    protected int pageSize = -1;
    protected String keyColumn = "", entityHref, defaultEntityHref;
    private String dateFormat;

    /**
     * prepare runs outside the try, so its DataSourceException reaches the caller unwrapped; only
     * executeQuery's exceptions go through ExceptionWrapper.
     */
    public void execute(DatabaseSession session) throws DataSourceException {
        prepare(session);
        try {
            executeQuery(session);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /** The request settings start as the op's input with the connection's properties. */
    protected void prepare(DatabaseSession session) throws DataSourceException {
        attributes = Connection2.requestSettings(session);
        connection = (Connection2) session.getObject("connection");
    }

    /** The format the filter's dates are written in (.NET style). */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /** Writes the navigation properties to expand (expand); none here. */
    public void applyExpand() throws DataSourceException {
    }

    /** The JSON names (lower case, a.b as a_b) that differ from the names of the columns they fill, with those names. */
    public Hashtable<String, String> getColumnMappings(Column[] columnList, boolean includeColumnNames, boolean checkFilters) throws DataSourceException {
        Hashtable<String, String> mappings = new Hashtable<String, String>();
        for (Column c : columnList) {
            // The JSON name is the internal column name, else the column name, with '.' and '/' as
            // '_': "address.city" gives "address_city". Names starting with CData_ are never
            // mapped, nor names that differ from the column's only in case.
            String name = ConfigUtil.defaultIfEmpty(c.getProperty("other:internalcolumnname"), c.getName()).replace('.', '_').replace('/', '_');
            if (!name.startsWith("CData_") && !name.equalsIgnoreCase(c.getName())) {
                mappings.put(name.toLowerCase(), c.getName().toLowerCase());
            }
        }
        return mappings;
    }

    public String getDescription() {
        return "OData query";
    }

    protected void executeQuery(DatabaseSession session) throws Exception {
        ListStatement select = (ListStatement) ((Query) session.getObject("query")).getSelect();
        ConnectionOptions table = SettingsParser.getTableOptions(connection, null, null, select.getTableName(), true, false);
        if (table == null) {
            throw ErrorFactory.create("The table {0} does not exist.", select.getTableName());
        }
        expander.setTableSettings(table);
        if (dateFormat != null) {
            expander.setDateFormat(dateFormat);
        }
        // A select list is sent only for named columns and not for a count-only query; columns the
        // table doesn't know are skipped.
        if (selectColumns && !select.getSelectList().contains("*") && !QueryTranslator.isCountOnly(select)) {
            List<Column> columns = new ArrayList<Column>();
            for (QueryColumn c : select.getColumns()) {
                if (table.getColumn(c.getName()) != null) {
                    columns.add(table.getColumn(c.getName()));
                }
            }
            String names = expander.translateColumns(columns.toArray(new Column[0]));
            attributes.set("select", strictCase ? names : names.toLowerCase());
        }
        // The reflected values must be read from the WHERE here, before withoutReflected below
        // drops those comparisons.
        Map<String, String> reflected = new java.util.HashMap<String, String>();
        for (Column c : table.getColumns()) {
            String value = ConfigUtil.parseBoolean(c.getProperty("other:reflectvalue"), false) ? SettingsParser.getFilterValue(select.getWhere(), c.getName()) : null;
            if (value != null) {
                reflected.put(c.getName(), value);
            }
        }
        select.setWhere(withoutReflected(select.getWhere(), table));
        if (select.getWhere() != null) {
            String filter = expander.translateNode(select);
            // An empty translation means the condition can't be written as a filter; failing here
            // avoids reading the table unfiltered.
            if (filter.isEmpty()) {
                throw ErrorFactory.create("The condition of the query can't be sent to the table {0}.", table.getName());
            }
            attributes.set("filter", filter);
        }
        StringBuilder orderBy = new StringBuilder();
        for (OrderByItem p : select.getOrderBy()) {
            Column c = table.getColumn(((ParseResult) p.getExpression()).getName());
            // Nested names are written with '/', so "a.b" orders by "a/b".
            orderBy.append(orderBy.length() == 0 ? "" : ",").append(ConfigUtil.defaultIfEmpty(c.getProperty("other:internalcolumnname"), c.getName()).replace('.', '/'))
                    .append(p.isDescending() ? " desc" : "");
        }
        if (orderBy.length() > 0) {
            attributes.set("orderby", orderBy.toString());
        }
        // -1 means no limit; LIMIT 50 gives 50, and top=50 is sent unless the input already set
        // top.
        int limit = select.getLimit() == null ? -1 : select.getLimit().getLiteral().intValue(-1);
        if (QueryTranslator.isCountOnly(select)) {
            attributes.set("count", "countonly");
        } else if (ConfigUtil.isNullOrEmpty(attributes.get("top")) && (limit > 0 || (!clientPaging && pageSize > 0))) {
            attributes.set("top", String.valueOf(limit > 0 ? limit : pageSize));
        }
        if ((expandNavigation || ConfigUtil.equalsIgnoreCase(expander.getExpandMode(), "ExpandAll")) && expander.getNodeSupport(select) != NodeSupport.NONE) {
            applyExpand();
        }
        int i = 0;
        // The mappings go in as indexed pairs: mapfrom(i) is renamed to mapto(i).
        for (Map.Entry<String, String> m : getColumnMappings(table.getColumns(), true, false).entrySet()) {
            ((FeedItemSettings) attributes).set("mapfrom", m.getKey(), i);
            ((FeedItemSettings) attributes).set("mapto", m.getValue(), i++);
        }
        // The URL is entityHref, else defaultEntityHref, else the table's other:TableHref.
        String url = ConfigUtil.defaultIfEmpty(entityHref, ConfigUtil.defaultIfEmpty(defaultEntityHref, table.getProperty("other:TableHref")));
        String mode = "id".equalsIgnoreCase(keyColumn) ? "id" : "entityhref";
        // An array, so the row callback can count the rows.
        int[] rows = {0};
        String next;
        do {
            // Cleared before each page, so a page without a nextLink ends the loop instead of
            // reading the previous link again.
            session.setAttribute("odata.nextLink", null);
            session.executeWithMode(new Command() {
                public void execute(DatabaseSession page) throws DataSourceException {
                    ODataConnector odata = new ODataConnector(page);
                    odata.setVersion(odataVersion);
                    odata.setFormat(ConfigUtil.defaultIfEmpty(page.getProperty("format"), "JSON"));
                    odata.execute(url, mode, "GET");
                }

                public String getDescription() {
                    return "OData page";
                }
            }, attributes, row -> {
                // A row is kept when each reflected column is empty or equals the WHERE value,
                // ignoring case. Rows are counted only after that check: with LIMIT 3 a fourth
                // kept row isn't pushed.
                if (reflected.entrySet().stream().allMatch(m -> ConfigUtil.isNullOrEmpty(row.get(m.getKey())) || ConfigUtil.equalsIgnoreCase(row.get(m.getKey()), m.getValue()))
                        && (limit < 0 || rows[0]++ < limit)) {
                    // An empty reflected column gets the value the WHERE gave it.
                    reflected.forEach((name, value) -> row.set(name, ConfigUtil.defaultIfEmpty(row.get(name), value)));
                    ConfigUtil.copySettings(row, session.getSchema(), true);
                    session.commit();
                }
            });
            next = (String) session.getAttribute("odata.nextLink");
            // The next page is read from the nextLink as a direct URL.
            attributes.set("directurl", next);
        } while (next != null && (limit < 0 || rows[0] < limit));
    }

    /** The condition without its "column = value" parts on reflected columns (other:reflectvalue): the request selects by those. */
    private static ColumnExpression withoutReflected(ColumnExpression e, ConnectionOptions table) {
        // ANDs are split recursively. A dropped side leaves the other; both dropped gives null, so
        // no filter is sent. OR and NOT are kept whole.
        if (e instanceof AndExpression) {
            ColumnExpression left = withoutReflected(((AndExpression) e).getLeft(), table), right = withoutReflected(((AndExpression) e).getRight(), table);
            return left == null ? right : right == null ? left : new AndExpression(left, right);
        }
        // Only "column = value" with the column on the left is dropped; "value = column" stays in
        // the filter.
        Column c = e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL && ((ComparisonExpression) e).getLeft() instanceof ParseResult
                ? table.getColumn(((ParseResult) ((ComparisonExpression) e).getLeft()).getName()) : null;
        return c != null && ConfigUtil.parseBoolean(c.getProperty("other:reflectvalue"), false) ? null : e;
    }
}
