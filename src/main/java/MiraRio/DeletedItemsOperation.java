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
    public void run(DatabaseSession context) throws DataSourceException
    {
        super.init(context);

        String azureVersion = "4.0";
        this.apiVersion = azureVersion;

        String GRAPH_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.fffffffZ";
        this.setDateTimeFormat(GRAPH_DATETIME_FORMAT);

        context.setAttribute("query", buildSelectQuery(context));
        query = (Query)context.getObject("query");

        final String AzureADCategory = AzureAdProvider.baseUrl;
        final String deletedItemsUrl = "directory/deletedItems/microsoft.graph.";

        //Properties
        AzureAdProvider.applyDefaultProperties(properties, options);

        navigationFilter =
            new NavigationFilter();
        
        if (query.getStatement().getSelectList().contains("*")) {
            this.addDefaultColumns = false;
        } 

        String tableName = query.getStatement().getTableName();
        properties.put("tablename", tableName);

        if (ConfigUtil.equalsIgnoreCase(tableName, "users") ||
            ConfigUtil.equalsIgnoreCase(tableName, "groups"))
        {
            pageSize = 999;
        }

        if (ConfigUtil.equalsIgnoreCase(tableName, "users"))
        {
            url = AzureADCategory + deletedItemsUrl + "user";
        }
        else if (ConfigUtil.equalsIgnoreCase(tableName, "groups"))
        {
            url = AzureADCategory + deletedItemsUrl + "group";
        }
        else
        {
            throw ExceptionFactory.create(
                "This table does not support '{0}'.", "GetDeleted");
        }

        initialUrl = url;

        navigationFilter.setEnabled(false);

        try
        {
            super.execute(context);
        }
        catch (Exception e)
        {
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
        String queryStr = query.getStatement().toString().toLowerCase().replace(
            "getdeleted", "select id");
        ListStatement select = new ListStatement(qctx);
        idField.setExpression(
            new ColumnExpression(new Column("id",
            java.sql.Types.VARCHAR, 255)));

        fields.add(idField);
        select.setColumns(fields);

        select.setCriteria(
            query.getStatement().getCriteria());
        select.setOrderBy(
            query.getStatement().getOrderBy());
        select.setLimit(
            query.getStatement().getLimit());
        select.setTableName(
            query.getStatement().getTableName());
        select.setOffset(
            query.getStatement().getOffset());

        return new Query(queryStr, select, StatementType.SELECT);
    }
}
