/*
 * Answers queries through a metadata Session instead of passing them to the source, and supplies a
 * connection decorator and two scalar functions for that work. execute runs checkQuery, prepare
 * and rewriteQuery, then executeQuery runs the query on the Session that getMetadata picks from
 * the cacheEnabled flag: a CachingMetadata over the connection metadata, or the plain
 * ConnectionMetadata. Both sessions and the query engine see the connection through one lazily
 * built ConnectionWrapper. The wrapper reports QueryPassthrough as false, disables source-side
 * function resolution and registers the type-name and default-scale functions. rewriteQuery can
 * clear cacheEnabled for a bare single-table wildcard select, so the session is only chosen after
 * that step has run.
 */
package MiraRio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class AzureAdMetadataSource extends QueryProcessor {
   /**
    * Each session is built at most once by getMetadata, plainMetadata as a direct
    * ConnectionMetadata and cachedMetadata as a CachingMetadata; the one built most recently is
    * also set on the shared wrapper.
    */
   private Session plainMetadata;
   private Session cachedMetadata;
   /**
    * Read by rewriteQuery and getMetadata; once rewriteQuery clears it for a bare wildcard select,
    * it stays false for every later call on this instance.
    */
   private boolean cacheEnabled;
   /**
    * Created on first use by getConnectionWrapper and then shared by both sessions and every
    * execution context.
    */
   private AzureAdMetadataSource.ConnectionWrapper connectionWrapper;
   /**
    * applyRewriteRules turns these names into a RuleSet; rewriteQuery calls it on the caching path
    * for queries that are not bare single-table selects.
    */
   public static final String[] REWRITE_RULES = new String[]{"ImplicitNaturalJoin", "TableExprWithQuery", "ConstantColumn", "Distinct", "SemiAntiJoinEXISTS", "CriteriaWithNot", "DistinctFrom", "Criteria", "MinimizeCriteria", "ResolveTableAlias", "FixUniqueAlias", "CriteriaInJoin", "OperationExpression", "AppendNestedQueryTableName", "FormulaAlias", "NestedJoin", "PredictTrue", "EquiInnerJoin", "StrExprOrderBy", "RemoveDistinctIfColumnUnique", "ConcatFlatten", "ReplaceAliasInGroupBy", "ReplaceAliasInOrderBy", "ReplaceAliasInHaving", "EmptyGroupBy", "WrapSubExpr", "DummyTable"};

   public AzureAdMetadataSource(boolean cacheEnabled) {
      this.cacheEnabled = cacheEnabled;
   }

   public AzureAdMetadataSource() {
      // Caching is on unless the caller asks otherwise.
      this(true);
   }

   @Override
   public ExecutionResult execute() throws Exception {
      // The flag is reset in the finally block, so an exception from any step below does not leave
      // the instance marked as executing.
      this.executing = true;

      ExecutionResult result;
      try {
         this.checkQuery();
         this.prepare();
         // rewriteQuery may clear cacheEnabled, and it must run before executeQuery calls
         // getMetadata so the session chosen matches how the query was rewritten.
         this.rewriteQuery();
         // executeQuery replaces this context with one built from the current requestMode.
         this.executionContext = new ExecutionContext(this.getConnectionWrapper(), new RequestHandle(this.query, 1));
         result = new ExecutionResult(this.executeQuery());
      } finally {
         this.executing = false;
      }

      return result;
   }

   @Override
   public boolean supportsPassthrough() {
      return false;
   }

   @Override
   public void applyRewriteRules(Query query) throws Exception {
      RuleSet rules = RuleSet.of(REWRITE_RULES);
      Query.rewrite(query, this.rewriteOptions, rules);
   }

   @Override
   public void rewriteQuery() throws Exception {
      // With caching on, a scope is built and the query resolved against it; only queries that are
      // not bare wildcard selects also get scope preparation and the REWRITE_RULES pass.
      if(this.cacheEnabled) {
         this.scope = this.createScope();
         // A bare wildcard select over one table is only resolved, then caching is switched off,
         // so this query and later ones read the plain session.
         if(isSingleTableQuery(this.query.getSelect())) {
            this.setResolution(ScopeResolver.resolve(this.query, this));
            this.cacheEnabled = false;
         } else {
            this.setResolution(ScopeResolver.resolve(this.query, this));
            this.prepareScope();
            this.applyRewriteRules(this.query);
         }
      } else {
         // When the source supports catalogs or schemas but not both, the name column for the
         // unsupported level is removed before the parent rewrite. Example: multiple catalogs true
         // and multiple schemas false excludes SchemaName; both true or both false leaves
         // excludedColumns null and nothing is removed.
         if(this.connection.getCapabilityFlag(Capability.SupportsOnlyCatalogOrSchema, false)) {
            boolean multipleCatalogs = this.connection.getCapabilityFlag(Capability.SupportsMultipleCatalogs, false);
            boolean multipleSchemas = this.connection.getCapabilityFlag(Capability.SupportsMultipleSchemas, false);
            String[] excludedColumns = null;
            if(multipleCatalogs && !multipleSchemas) {
               excludedColumns = new String[]{"SchemaName"};
            } else if(!multipleCatalogs && multipleSchemas) {
               excludedColumns = new String[]{"CatalogName"};
            }

            if(excludedColumns != null && excludedColumns.length > 0) {
               (new ColumnExclusionRewriter(excludedColumns)).apply(this.query);
            }
         }

         // The parent rewrite runs only on this non-caching path.
         super.rewriteQuery();
      }

   }

   @Override
   public void checkQuery() throws Exception {
      super.checkQuery();
      // The flag is OR-accumulated over every table in the statement, so one table named
      // sys_connection_properties or sys_connection_props, in any letter case, sets it and a later
      // table cannot clear it.
      ObjectList tables = TableCollector.collect(this.query.getStatement());
      boolean connectionPropsQueried = false;
      Iterator iterator = tables.iterator();

      while(iterator.hasNext()) {
         Table table = (Table)iterator.next();
         connectionPropsQueried |= ConfigUtil.equalsIgnoreCase("sys_connection_properties", table.getName()) || ConfigUtil.equalsIgnoreCase("sys_connection_props", table.getName());
      }

      // The message is logged at level 256, and only when logging is enabled.
      if(this.loggingEnabled && connectionPropsQueried) {
         this.connection.logMessage(256, "SELECT SYS_CONNECTIONPROPS");
      }

   }

   @Override
   public int getStatementType() {
      // For list statements the code depends on the target table: sys_sqlinfo, sys_information and
      // sys_connection_hierarchy give 0, either connection-properties table gives 1, sys_options
      // gives 4 and any other table gives 6; names compare case-insensitively. Other statements
      // use the parent's code.
      int type;
      if(this.query.getStatement() instanceof ListStatement) {
         type = 0;
         if(!ConfigUtil.equalsIgnoreCase("sys_sqlinfo", this.query.getSelect().getTableName()) && !ConfigUtil.equalsIgnoreCase("sys_information", this.query.getSelect().getTableName()) && !ConfigUtil.equalsIgnoreCase("sys_connection_hierarchy", this.query.getSelect().getTableName())) {
            if(!ConfigUtil.equalsIgnoreCase("sys_connection_properties", this.query.getSelect().getTableName()) && !ConfigUtil.equalsIgnoreCase("sys_connection_props", this.query.getSelect().getTableName())) {
               if(ConfigUtil.equalsIgnoreCase("sys_options", this.query.getSelect().getTableName())) {
                  type = 4;
               } else {
                  type = 6;
               }
            } else {
               type = 1;
            }
         }

         return type;
      } else {
         return super.getStatementType();
      }
   }

   @Override
   protected Hashtable<String, ColumnFilter> getTableColumns(String catalog, String schema, String table, ArrayList<ChildRecord> childRecords) throws Exception {
      // Columns come from whichever session getMetadata picks; the result has at most one entry,
      // keyed by the lower-cased table name, and a null or empty table name gives an empty result
      // although the lookup still runs.
      Column[] columns = this.getMetadata().findColumns(catalog, schema, table, null);
      Hashtable filters = new Hashtable();
      if(!ConfigUtil.isNullOrEmpty(table)) {
         filters.put(table.toLowerCase(), new ColumnFilter(columns));
      }

      return filters;
   }

   @Override
   public ResultCursor executeQuery() throws Exception {
      RequestHandle request = new RequestHandle(this.query, this.requestMode, null, null);
      this.executionContext = new ExecutionContext(this.getConnectionWrapper(), request);
      // The session is chosen at call time, so it reflects any change rewriteQuery made to
      // cacheEnabled.
      return this.getMetadata().execute(this.executionContext, this.parameters, this.options);
   }

   private Session getMetadata() {
      // Each variant is created at most once; flipping cacheEnabled switches between the two
      // existing sessions rather than rebuilding them.
      if(this.cacheEnabled) {
         if(this.cachedMetadata == null) {
            this.cachedMetadata = this.createMetadata(true);
         }

         return this.cachedMetadata;
      } else {
         if(this.plainMetadata == null) {
            this.plainMetadata = this.createMetadata(false);
         }

         return this.plainMetadata;
      }
   }

   private Session createMetadata(boolean cached) {
      AzureAdMetadataSource.ConnectionWrapper wrapper = this.getConnectionWrapper();
      Session metadata;
      if(cached) {
         // The caching session wraps a plain ConnectionMetadata and is handed the wrapper; an
         // exception from initialize is caught, so the session is still returned and set on the
         // wrapper.
         metadata = new CachingMetadata(wrapper, new ConnectionMetadata(this.connection));

         try {
            metadata.initialize();
         } catch (Exception e) {
            // initialization failures are ignored
         }
      } else {
         metadata = new ConnectionMetadata(this.connection);
      }

      // Setting the session on the wrapper makes the wrapper's getMetadataSession return it;
      // because both variants share one wrapper, whichever was created last is the one it reports.
      wrapper.setMetadata(metadata);
      return metadata;
   }

   private AzureAdMetadataSource.ConnectionWrapper getConnectionWrapper() {
      if(this.connectionWrapper == null) {
         // The wrapper is bound to the connection present on first use and is not rebuilt
         // afterwards.
         this.connectionWrapper = new AzureAdMetadataSource.ConnectionWrapper(this.connection);
      }

      return this.connectionWrapper;
   }

   // True only when the node has no where, distinct, group by, order by or having parts,
   // reads from a single root from-item and selects exactly one all-columns item.
   private static boolean isSingleTableQuery(QueryNode node) {
      // A null or empty group-by or order-by counts as absent; the from-item must be its own root
      // item, checked by identity, and the single column must be a WildcardColumn, so "select *"
      // passes while "select a" fails.
      return node.getWhere() != null?false:(node.isDistinct()?false:((node.getGroupBy() != null) && (node.getGroupBy().size() != 0)?false:(node.getOrderBy() != null && node.getOrderBy().size() != 0?false:(node.getFromItem() != null && node.getFromItem().getRootItem() == node.getFromItem()?(node.getHaving() != null?false:node.getColumns().size() == 1 && node.getColumns().get(0) instanceof WildcardColumn):false))));
   }

   /**
    * Decorates a Connection2, delegating most calls to the wrapped connection while overriding
    * property lookup, capabilities, function resolution, query cache, rewrite rules and the
    * metadata session.
    */
   class ConnectionWrapper extends Connection2 {
      private Connection2 connection;
      private FunctionRegistry dispatcher;
      private String queryIdLabel = "Q-Id";
      private CapabilityOverrides capabilityOverrides;
      private Session metadata;

      public ConnectionWrapper(Connection2 connection) {
         // The base class is built from the wrapped connection's properties, while getProperty
         // reads the wrapped connection directly.
         super(connection.getProperties());
         this.connection = connection;
         // The registry chains to the wrapped connection's registry; after the defaults, the two
         // functions are registered, and an exception from either is caught so construction
         // continues without the functions not yet registered.
         this.dispatcher = new FunctionRegistry(this, this.connection.getFunctionRegistry());
         this.dispatcher.registerDefaults();

         try {
            this.dispatcher.register(AzureAdMetadataSource.this.new DataTypeFunction());
            this.dispatcher.register(AzureAdMetadataSource.this.new GetScaleFunction());
         } catch (Exception e) {
         }

      }

      @Override
      public Session getMetadataSession() {
         // A session set by setMetadata takes precedence; until one is set, the wrapped
         // connection's session is returned.
         return this.metadata != null?this.metadata:this.connection.getMetadataSession();
      }

      @Override
      public Session getBaseMetadataSession() {
         return this.connection.getBaseMetadataSession();
      }

      @Override
      public TypeSystem getTypeSystem() {
         return this.connection.getTypeSystem();
      }

      @Override
      public Transport getTransport(boolean create) throws Exception {
         return this.connection.getTransport(create);
      }

      @Override
      public String getCatalog() {
         return this.connection.getCatalog();
      }

      @Override
      public String getSchema() {
         return this.connection.getSchema();
      }

      @Override
      public List<String> getSchemas() {
         return this.connection.getSchemas();
      }

      @Override
      public String getProperty(String name) {
         // QueryPassthrough is reported as "false" for any letter case of the name; every other
         // property comes from the wrapped connection.
         return ConfigUtil.equalsIgnoreCase("QueryPassthrough", name)?"false":this.connection.getProperty(name);
      }

      @Override
      public boolean getBooleanProperty(String name, boolean defaultValue) {
         // Reads through getProperty, so QueryPassthrough parses as false; a RuntimeException
         // while parsing yields the default instead.
         try {
            return ConfigUtil.parseBoolean(this.getProperty(name), defaultValue);
         } catch (RuntimeException e) {
            return defaultValue;
         }
      }

      @Override
      public int getIntProperty(String name, int defaultValue) {
         return this.connection.getIntProperty(name, defaultValue);
      }

      @Override
      public Object lookupCapability(Capability capability) {
         // Every typed capability getter below goes through getCapability, so the
         // SourceResolvesFunctions override applies to all of them.
         return this.getCapability(capability);
      }

      @Override
      public String getCapabilityString(Capability capability, String defaultValue) {
         Object value = this.getCapability(capability);
         // A String value is returned as is, a String array is joined with commas, and any other
         // value, including null, gives the default.
         return value instanceof String?(String)value:(value instanceof String[]?ConfigUtil.join(",", (String[])value, true):defaultValue);
      }

      @Override
      public String[] getCapabilityList(Capability capability, String[] defaultValue) {
         Object value = this.getCapability(capability);
         return value instanceof String[]?(String[])value:defaultValue;
      }

      @Override
      public boolean getCapabilityFlag(Capability capability, boolean defaultValue) {
         Object value = this.getCapability(capability);
         // Values that are not Boolean, including null, give the default rather than an error.
         return value instanceof Boolean?((Boolean)value).booleanValue():defaultValue;
      }

      @Override
      public int getCapabilityInt(Capability capability, int defaultValue) {
         Object value = this.getCapability(capability);
         return value instanceof Integer?((Integer)value).intValue():defaultValue;
      }

      @Override
      public String getQueryIdLabel() {
         return this.queryIdLabel;
      }

      @Override
      public String getDataSourceName() {
         return this.connection.getDataSourceName();
      }

      @Override
      public QueryCache getQueryCache() {
         // No query cache is offered through this wrapper.
         return null;
      }

      @Override
      public PropertySet getConnectionProperties() {
         return this.connection.getConnectionProperties();
      }

      @Override
      public PropertySet getSessionProperties() {
         return this.connection.getSessionProperties();
      }

      @Override
      public PropertySet getDefaultProperties() {
         return this.connection.getDefaultProperties();
      }

      @Override
      public void setProperty(String name, String value) {
         this.connection.setProperty(name, value);
      }

      @Override
      public ConnectionOptions[] getTableOptions(String catalog, String schema, String table) throws Exception {
         return this.connection.getTableOptions(catalog, schema, table);
      }

      @Override
      public ConnectionOptions[] getViewOptions(String catalog, String schema, String table) throws Exception {
         return this.connection.getViewOptions(catalog, schema, table);
      }

      @Override
      public Column[] getColumns(String catalog, String schema, String table) throws DataSourceException {
         return this.connection.getColumns(catalog, schema, table);
      }

      @Override
      public Object getCapability(Capability capability) {
         // SourceResolvesFunctions is always answered with "Disable"; every other capability comes
         // from the wrapped connection.
         return capability == Capability.SourceResolvesFunctions?"Disable":this.connection.getCapability(capability);
      }

      @Override
      public CapabilityOverrides getCapabilityOverrides() {
         // The override map is built once and kept; it holds the same SourceResolvesFunctions
         // value that getCapability returns.
         if(this.capabilityOverrides != null) {
            return this.capabilityOverrides;
         } else {
            CapabilityMap overrides = new CapabilityMap(this, null, null);
            overrides.put(Capability.SourceResolvesFunctions, "Disable");
            this.capabilityOverrides = overrides;
            return this.capabilityOverrides;
         }
      }

      @Override
      public RuleSet getRewriteRules() {
         // These are the default rules, not REWRITE_RULES, which only applyRewriteRules uses.
         return RuleSet.of(RuleSet.DEFAULT_RULES);
      }

      @Override
      public void addListener(ConnectionListener listener) {
         this.connection.addListener(listener);
      }

      @Override
      public FunctionResolver getFunctionResolver(Statement2 statement) {
         // A null statement gets the registry itself; otherwise a registry scoped to that
         // statement is returned.
         return statement == null?this.dispatcher:this.dispatcher.forStatement(statement);
      }

      @Override
      public StatementExecutor createExecutor() throws Exception {
         return this.connection.createExecutor();
      }

      @Override
      public ResourceManager getResourceManager() {
         return this.connection.getResourceManager();
      }

      @Override
      public Logger2 getLogger() {
         return this.connection.getLogger();
      }

      @Override
      public Object unwrap(Class type) throws java.sql.SQLException {
         return this.connection.unwrap(type);
      }

      @Override
      public void logFormatted(int level, LogCategory category, String message, Object... args) {
         this.connection.logFormatted(level, category, message, args);
      }

      @Override
      public Hashtable<String, ColumnFilter> getColumnFilters(Statement2 statement) throws Exception {
         return this.connection.getColumnFilters(statement);
      }

      @Override
      public SessionState getSessionState() {
         return this.connection.getSessionState();
      }

      @Override
      public int getConnectionId() {
         return this.connection.getConnectionId();
      }

      @Override
      public Connection2 getBaseConnection() {
         return this.connection.getBaseConnection();
      }

      @Override
      public StatisticsCollector getStatistics() {
         return this.connection.getStatistics();
      }

      /**
       * Called by createMetadata each time a session is built.
       */
      void setMetadata(Session metadata) {
         this.metadata = metadata;
      }
   }

   /**
    * Registered as _EF_DATA_TYPE_ with one argument, it turns a java.sql.Types code into a
    * lower-case type name; for example Types.INTEGER gives "int" and Types.TIMESTAMP gives
    * "datetime", while null or an unlisted code gives "varchar".
    */
   public class DataTypeFunction extends ScalarFunction {
      public DataTypeFunction() {
         super("_EF_DATA_TYPE_", Types.VARCHAR, 1, 1);
      }

      @Override
      public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
         this.checkArguments(args);
         if(this.isNull(args[0])) {
            return "varchar";
         } else {
            switch(ValueConverter.toInt(args[0], Types.VARCHAR)) {
            case Types.TINYINT:
               return "tinyint";
            case Types.BIGINT:
               return "bigint";
            case Types.BINARY:
               return "binary";
            case Types.DECIMAL:
               return "decimal";
            case Types.INTEGER:
               return "int";
            case Types.SMALLINT:
               return "smallint";
            case Types.FLOAT:
               return "float";
            case Types.REAL:
               return "real";
            case Types.DOUBLE:
               return "double";
            case Types.VARCHAR:
               return "varchar";
            case Types.BOOLEAN:
               return "bool";
            case Types.DATE:
               return "date";
            case Types.TIME:
               return "time";
            case Types.TIMESTAMP:
               return "datetime";
            case 66647:
               return "uuid";
            default:
               return "varchar";
            }
         }
      }
   }

   /**
    * Registered as _EF_GET_SCALE_ with one argument, it returns 0 for null and otherwise the
    * default scale SqlTypeInfo gives for the type code.
    */
   public class GetScaleFunction extends ScalarFunction {
      public GetScaleFunction() {
         super("_EF_GET_SCALE_", Types.INTEGER, 1, 1);
      }

      @Override
      public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
         this.checkArguments(args);
         return this.isNull(args[0])?Integer.valueOf(0):SqlTypeInfo.getDefaultScale(ValueConverter.toInt(args[0], 0));
      }
   }
}
