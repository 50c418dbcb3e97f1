package MiraRio;

public class ConnectionSnapshot extends ListStatement {
    
    private Table settings;
    private QueryItem environment;
    
    public ConnectionSnapshot(QueryContext queryContext) {
        super(queryContext);
    }
    
    public ConnectionSnapshot(Table settings,
    		QueryItem environment,
    		ObjectList<QueryColumn> columns,
            ColumnGroup softColumns,
            ColumnGroup hardColumns,
            ObjectList<PropertyValue> propertyValues,                  
            ObjectList<ColumnExpression> sort,
            boolean sortDeduplicate,
            ObjectList<Table> tables,
            ObjectList<QueryItem> joins,
            boolean distinct,            
            ColumnExpression top,
            ColumnExpression offset,
            boolean selfVisible, 
            QueryContext queryContext) {
    	super(columns, softColumns, hardColumns, propertyValues, sort, sortDeduplicate, tables, joins, distinct, top, offset, selfVisible, queryContext);
    	this.settings = settings;
    	this.environment = environment;
    }
    
    public QueryItem getEnvironment() {
    	return environment;
    }
    
    public Table getSettings() {
    	return this.settings;
    }

    @Override
    public Object clone() {
    	ConnectionSnapshot instance = new ConnectionSnapshot((QueryContext)null);
        instance.copyFrom(this);
        return instance;
    }

    @Override
    protected void copyFrom(Statement2 statement) {
        super.copyFrom(statement);
        ConnectionSnapshot operation = (ConnectionSnapshot)statement;
        this.settings = operation.settings == null ? null : (Table)operation.settings.clone();
        this.environment = operation.environment == null ? null : (QueryItem)operation.environment.clone();           
    }

}
