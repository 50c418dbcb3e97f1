/*
 * Runs a GetDeleted query against the Microsoft Graph deleted-items directory for the users or
 * groups table. execute rewrites the incoming statement into a select of the id column carrying
 * the same where, order by, limit, offset and table, and stores it back in the session. It then
 * sets the entity URL, the page size and disabled navigation expansion before handing off to the
 * base executor. Any other table is rejected before a request is made.
 */
package MiraRio;

public class DeletedItemsOperation extends BaseQueryExecutor implements Command
{
    protected Query query = null;
    protected DatabaseSession context = null;
    protected String filterText = null;
    protected String orderText = null;
    protected QueryContext dataSource = null;
    protected ObjectList<QueryColumn> columns =
        new ObjectList<QueryColumn>();
    protected ParseResult idColumn =
        new ParseResult("id");

    public DeletedItemsOperation()
    {
    }

    @Override
    public void execute(DatabaseSession context) throws DataSourceException
    {
        super.prepare(context);

        this.odataVersion = "4.0";

        this.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffffffZ");

        // The rebuilt query replaces the session's "query" object, so the read on the next line
        // returns the select form, not the original statement.
        context.setAttribute("query", buildSelectQuery(context));
        query = (Query)context.getObject("query");

        final String deletedItemsUrl = "directory/deletedItems/microsoft.graph.";

        //Properties
        AzureAdProvider.applyDefaultProperties(attributes, connection);
        final String baseUrl = AzureAdProvider.baseUrl;

        expander =
            new NavigationFilter();
        
        // A * in the select list turns off column selection.
        if (query.getStatement().getSelectList().contains("*")) {
            this.selectColumns = false;
        } 

        String tableName = query.getStatement().getTableName();
        attributes.set("tablename", tableName);

        if (ConfigUtil.equalsIgnoreCase(tableName, "users") ||
            ConfigUtil.equalsIgnoreCase(tableName, "groups"))
        {
            // Both supported tables are paged at 999 rows.
            pageSize = 999;
        }

        if (ConfigUtil.equalsIgnoreCase(tableName, "users"))
        {
            // For users this yields the base URL followed by
            // "directory/deletedItems/microsoft.graph.user".
            entityHref = baseUrl + deletedItemsUrl + "user";
        }
        else if (ConfigUtil.equalsIgnoreCase(tableName, "groups"))
        {
            entityHref = baseUrl + deletedItemsUrl + "group";
        }
        else
        {
            throw ErrorFactory.create(
                "This table does not support '{0}'.", "GetDeleted");
        }

        defaultEntityHref = entityHref;

        expander.setEnabled(false);

        try
        {
            super.executeQuery(context);
        }
        catch (Exception e)
        {
            // Any failure from the base execution is rethrown through ExceptionWrapper.wrap.
            throw ExceptionWrapper.wrap(e);
        }
    }

    private Query buildSelectQuery(DatabaseSession context)
        throws DataSourceException
    {
        QueryContext qctx = null;
        ObjectList fields =
            new ObjectList();
        ParseResult idField = new ParseResult("id");

        Query query = (Query)context.getObject("query");
        // The whole text is lower-cased before "getdeleted" is replaced, so "GETDELETED FROM
        // Users" becomes "select id from users".
        String queryStr = query.getStatement().toString().toLowerCase().replace(
            "getdeleted", "select id");
        ListStatement select = new ListStatement(qctx);
        // The single output column is id, typed as VARCHAR of length 255.
        idField.setExpression(
            new ColumnExpression(new Column("id",
            java.sql.Types.VARCHAR, 255)));

        fields.add(idField);
        select.setColumns(fields);

        select.setWhere(
            query.getStatement().getWhere());
        select.setOrderBy(
            query.getStatement().getOrderBy());
        select.setLimit(
            query.getStatement().getLimit());
        select.setTableName(
            query.getStatement().getTableName());
        select.setOffset(
            query.getStatement().getOffset());

        return new Query(queryStr, select, QueryType.SELECT);
    }
}
