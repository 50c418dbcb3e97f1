package MiraRio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StoredProcedureCall extends SqlQuery{
	private static final String[] SYSTEM_PROCEDURES = {"sys_installtriallicense", "sys_activatelicense"};
	
	protected ParameterList parameters;
	protected ParameterList inputParameters;
	protected ParameterList outputParameters;
	protected List<QueryItem> boundParameters;
	private Table procedureName;
	/**
	 * -1 means not yet computed, 0 means a system procedure, 1 means any other procedure.
	 */
	private int systemProcStatus = -1;
	private boolean metadataResolved;
	protected boolean hasWildcard;
	
	/**
	 * When set, the parameter metadata of the procedure is not loaded.
	 */
	private boolean skipMetadata = false; 
	
	public StoredProcedureCall(){
		super();
		metadataResolved = false;
	}

	public void setSkipMetadata(boolean skip) {
		skipMetadata = skip;
	}

	public boolean getSkipMetadata() {
		return skipMetadata;
	}

	public ParameterList getParameters() throws Exception{
		// Any of these getters triggers one loadMetadata call that fills all four lists.
		if(parameters == null)
			loadMetadata();
		
		return parameters;
	}

	public ParameterList getInputParameters() throws Exception{
		if(inputParameters == null)
			loadMetadata();
		
		return inputParameters;
	}

	public ParameterList getOutputParameters() throws Exception{
		if(outputParameters == null)
			loadMetadata();
		
		return outputParameters;
	}

	public List<QueryItem> getBoundParameters() throws Exception{
		if(boundParameters == null)
			loadMetadata();
		
		return boundParameters;
	}

	public boolean isWildcard() {
		return hasWildcard;
	}

	@Override
	public ResultCursor execute() throws Exception {
		// Names are resolved before execution so the values carry the procedure's parameter names.
		bindParameters();
		
		ResultCursor cursor = null;
		
		// System procedures run locally through a generated script and never build or use a
		// physical plan.
		if(0 == isSystemProcedure())
			cursor = executeSystemProcedure();
		else{
			Session session = getSession();
			
			// Create the physical plan if there is none yet
			if (physicalPlan == null || planState == null){
				physicalPlan = createPlan(session, new RequestHandle(query, getRequestOptions(), null, null));
				if (physicalPlan instanceof StatementPlan)
					((StatementPlan)physicalPlan).setStatement(this);
			}
			
			//add the access information to the physical plan
			Hashtable properties = physicalPlan.getPlanContext().getProperties();
			// Guarantees a property table exists before SpName and DataMetadata are stored in it.
			physicalPlan.getPlanContext().setProperties(properties != null ? properties	: new Hashtable());
			physicalPlan.getPlanContext().getProperties().put("SpName", getProcedureName());
			physicalPlan.getPlanContext().getProperties().put("DataMetadata", getMetadata());
			
			cursor = session.execute(physicalPlan, parameterValues, getExecutionOptions());
			// A null cursor from the session is reported as a missing procedure.
			if(cursor == null){
				throw ErrorFactory.create(ErrorCategory.STMT, "The \"{0}\" Stored Procedure is not found.", getProcedureName().getName());
			}
		}
		
		// Reset the cache after a CREATE SCHEMA procedure
		if( isCreateSchemaProcedure() )
		{
			try
			{
				resetCache();
			}
			catch (Exception e)
			{
				connection.log(3, LogCategory.STATEMENT, "Resetting cache in CREATE SCHEMA procedure is failed. Error: " + ConfigUtil.getMessage(e));
			}
		}
		
		return cursor;

	}

	@Override
	public void authorize() throws Exception{
		super.authorize();
		
		// Add "EXECUTE" to the permission list
		if (authorizationEnabled){
			addPermission(32, "EXECUTE");
		} 
	}
	
	/**
	 * Rebuilds SP and EXEC queries into CALL statements when configured, and
	 * names the bound parameter markers after the procedure's parameters.
	 */
	@Override
	public void rewriteQuery() throws Exception{
		if(isPassThroughEnabled()) return;

		CallStatement call = null;
		if(connection.getOption(ConnectionOption.RebuildSPIntoCall, false) && query.getType() == QueryType.SP){
			call = buildCallFromList(connection.getQueryContext(), getProcedureName(), getParameters(), parameterValues);
		}else if(connection.getOption(ConnectionOption.RebuildExecIntoCall, false) && query.getType() == QueryType.EXEC){
			call = buildCallFromExec(connection.getQueryContext(), getProcedureName(), getParameters(), query.getExecStatement());
		}
		if (call != null) {
			// The rebuilt CALL keeps the original query text. An existing plan is pointed at the
			// new query so it does not run the old one.
			query = new Query(query.getText(), call, QueryType.CALL);
			if (physicalPlan != null) {
				physicalPlan.getPlanContext().setQuery(query);
			}
		}
		checkPassThrough();

		if(query.getStatement() instanceof CallStatement){
			ParameterList marks = getOutputParameters();
			List boundInputs = getBoundParameters();
			ObjectList items = query.getStatement().getItems();

			for( int i=0; i<items.size(); i++ ) {
				QueryItem item = (QueryItem) items.get(i);
				// The position in boundParameters is the position in the output list, because
				// loadMetadata fills both lists at the same index. Names gain one "@" prefix, so
				// "id" becomes "@id".
				int pos = boundInputs.indexOf(item);
				if (pos > -1){
					String name = marks.getName(pos);
					if(name.startsWith("@")){
						items.set(i, item.withName(name));
					}else{
						items.set(i, item.withName("@" + name));
					}									       
				}
			}
		}
	}
	
	
	/**
	 * Returns 0 for system procedures.
	 */
	@Override
	public int getRoutingMode(){
		// System procedures always route with mode 0, whatever the base class returns.
		if(0 == isSystemProcedure())
			return 0;
		else
			return super.getRoutingMode();
	}
	
	protected void checkPassThrough() throws Exception{
		// Runs only once. The finally block marks it resolved even if the option lookup throws.
		if(metadataResolved) return;
		//mark as resolved even if the check fails
		try{
			if(!isPassThroughEnabled()) return;
						
		}finally{
			metadataResolved = true;
		}
	}

	protected Table getProcedureName(){
		// Computed on first use and cached. A parse failure falls back to Table.parse on the raw
		// text.
		if(procedureName != null) return procedureName;
		
		Table name;
		if(query.getStatement() != null)
		{
			name = query.getStatement().getTable();
		}
		else
		{
			String text = query.getText();
			try{
				if(connection.isOptionSet(ConnectionOption.UseStoredProcedureIdentifiers))
				{
					name = ExpressionParser.toTable(ExpressionParser.parseIdentifier(new StringInput(text)));
				}
				else{
					Table element = ExpressionParser.parseTable(new StringInput(text));
					// Rebuilt from catalog, schema and name only.
					name = Table.of(element.getCatalog(), element.getSchema(), element.getName()).build();
				}
			}catch(Exception e){
				name = Table.parse(text).build();
			}
		}
		procedureName = name;
		return procedureName;
	}
	
	/**
	 * Resolves the names of the bound parameter values against the
	 * procedure's parameter metadata.
	 * 
	 * @throws Exception
	 */
	protected void bindParameters() throws Exception{
		if(isPassThroughEnabled()) return;

		Statement2 stmt = query.getStatement();
		if(parameterValues != null){
			for(int i = 0; i < parameterValues.size(); i ++){
				ParameterValue param = parameterValues.get(i);
				// The position in the message is 1-based.
				if(param == null) throw ErrorFactory.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", i + 1);
				String name = param.getName();
				ProcedureParameter definition = null;
				// Names starting with "?" are matched against the output list in mode 1. Other
				// names are matched against the bound inputs in mode 0, and only when a parsed
				// statement exists. Unmatched values keep their own name.
				if(name != null && name.startsWith("?")) 
					definition = findOutputParameterByName(name, 1);
				else{
					if(stmt != null)
						definition = findInputParameterByName(name, 0);
				}
				if(definition != null)
					param.setName(definition.getName());
			}
			
			if (query.getStatement() != null){
				applyParameters(query, parameterValues, connection.getParameterOptions());
			}
		}
	}
	
	protected ProcedureParameter findParameterByName(String name, int mode) throws Exception {
		ParameterList plist = getParameters();
		ProcedureParameter parameter;
		
		for (int i = 0; i < plist.size(); i++) {
			parameter = plist.get(i);
			if (ConfigUtil.matchesName(parameter.getName(), 0, name, mode)) {
				return parameter;
			}
		}
		
		return null;
	}

	/**
	 * Gets the definition of the input parameter bound to the given name.
	 */
	protected ProcedureParameter findInputParameterByName(String name, int mode) throws Exception {
		List plist = getBoundParameters();
		
		// A bound item at index i maps to the output parameter at the same index. The size check
		// covers lists of unequal length.
		for (int i = 0; i < plist.size(); i++) {
			if (ConfigUtil.matchesName(((QueryItem) plist.get(i)).getName(), 1, name, mode)) {
				ParameterList olist = getOutputParameters();
				if (i < olist.size()){
					return olist.get(i);
				}
			}
		}
		
		return null;
	}

	protected ProcedureParameter findOutputParameterByName(String name, int mode) throws Exception {
		ParameterList olist = getOutputParameters();
		ProcedureParameter parameter;
		
		for (int i = 0; i < olist.size(); i++) {
			parameter = olist.get(i);
			if (ConfigUtil.matchesName(parameter.getName(), 0, name, mode)) {
				return parameter;
			}
		}
		
		return null;
	}

	/**
	 * Checks whether this procedure is one of the configured CREATE SCHEMA procedures.
	 * 
	 * @throws Exception
	 */
	private boolean isCreateSchemaProcedure() throws Exception
	{
		String[] configuredSPs = (String[])GlobalConfig.getValue( ConnectionOption.CreateSchemaProcedures );
		
		if( configuredSPs != null )
		{
			Table table = getProcedureName();
		
			if( table != null && table.getName() != null )
			{
				String name = table.getName();
				
				for( int i = 0; i < configuredSPs.length; i++ )
				{
					// Configured names may end in ".rsb", which is removed before the
					// case-insensitive comparison, so "Setup.rsb" matches "Setup".
					if( ConfigUtil.equalsIgnoreCase( name, stripRsbSuffix( configuredSPs[i] ) ) )
					{
						return true;
					}
				}
			}
		}
			
		return false;
	}
	
	/**
	 * Returns 0 for the built-in license procedures, 1 otherwise.
	 */
	private int isSystemProcedure(){
		// Evaluated once. A null procedure name counts as not a system procedure.
		if(-1 == systemProcStatus){
			systemProcStatus = 1;
			Table name = getProcedureName();
			if(name != null){
				for(String each : SYSTEM_PROCEDURES){
					if(ConfigUtil.equalsIgnoreCase(each, name.getName())){
						systemProcStatus = 0;
					}
				}
			}
		}
		
		return systemProcStatus;
	}
	
	/**
	 * Call a local execution and return the result set. 
	 * 
	 * @throws Exception
	 */
	private ResultCursor executeSystemProcedure() throws Exception
	{
		Table name = getProcedureName();
		
		//check if the store procedure exists
		RsdReader rsdReader = new RsdReader(connection, null);
		ResourceEntry entry = rsdReader.findResource(name.getName() + "." + "rsb", 2);
		if (entry == null)
			throw ErrorFactory.create(ErrorCategory.STMT, "The procedure '{0}' does not exist.", name.getName());
		
		Hashtable arguments = new Hashtable();
		if(this.parameterValues != null){
			for(int i = 0, n = this.parameterValues.size(); i < n; i ++){
				ParameterValue param = this.parameterValues.get(i);
				// Keys are lowercased, so a later value whose name differs only in case replaces
				// an earlier one.
				arguments.put(param.getName().toLowerCase(), param.getValue());
			}
		}
		
		//generate the procedure script from the arguments and run it
		DependencyCollector visitor = new DependencyCollector();
		rsdReader.execute(rsdReader.parse(ProcedureScript.build(name.getName(), arguments), visitor), entry);
		
		//return an empty result set
		return new ResultSetBuilder(connection, null).build(new Column[] {}, new Vector<Vector>()).openCursor();
	}

	protected void loadMetadata() throws Exception{
		checkPassThrough();
		// parameters being non-null means metadata is already loaded. One load fills all four
		// lists.
		if(parameters != null) return;
		// In pass-through mode the output list mirrors the result columns with 1-based indexes.
		// Input, full and bound lists are empty.
		if(isPassThroughEnabled()){
			outputParameters = new ParameterList();
			int index = 1;
			if(getResultDescriptor() != null){
				for(ResultColumnInfo column : getResultDescriptor().getColumnInfos()){
					ProcedureParameter output = new ProcedureParameter(index ++, column.name, "", "", "", column.name, column.dataType, column.typeName,
							column.columnSize, column.precision, column.scale, column.nullable, false, null, null,
							null);
					outputParameters.add(output);
				}
			}
			parameters = new ParameterList();
			inputParameters = new ParameterList();
			boundParameters = new ArrayList();			
		}else{
			try{
				Table name = getProcedureName();
				
				String cat = name.getCatalog();
				String sch = name.getSchema();
				String spname = name.getName();
				
				inputParameters = new ParameterList();
				// With metadata skipped, the input list stays empty, so no items are bound below.
				if ( ! skipMetadata )
				{
					parameters = new ParameterList(getMetadata().getProcedureParameters(cat, sch, spname));
					
					// keep only the overload that matches the query
					parameters = pruneParameters(parameters);
					
					
					if (parameters != null)
					{
						for (ProcedureParameter currentParameter : parameters.getAll())
						{
							// A direction-1 parameter named "*" only marks the call as wildcard
							// and is dropped from the list.
							if ("*".equals(currentParameter.getName()) && currentParameter.getDirection() == 1)
							{
								//drop the wildcard parameter
								hasWildcard = true;
								parameters.remove(currentParameter);
							}
							else
							{
								// Directions 1, 4 and 2 are the same set isInputParameter accepts.
								if (currentParameter.getDirection() == 1 || currentParameter.getDirection() == 4 || currentParameter.getDirection() == 2)
								{
									// Skip output parameter
									inputParameters.add(currentParameter);					
								}
							}
						}
					}
				} // ! skipMetadata
				else
				{
					parameters = new ParameterList();
				}
			}catch(Exception e){
				// Any metadata failure surfaces as a STMT error.
				throw ErrorFactory.wrap(e, ErrorCategory.STMT);
			}

			if (query != null && query.getStatement() != null && query.getType() != QueryType.EXEC)
			{
				boolean noDefault = true;

				// Procedure call with parameters
				int nParams = inputParameters.size();
				ObjectList items = query.getStatement().getItems();
				outputParameters = new ParameterList();
				boundParameters = new ArrayList(nParams);

				if (noDefault){
					// Only items that are parameter markers bind, so outputParameters and
					// boundParameters stay index-aligned but can be shorter than inputParameters.
					// For example, inputs (a, b, c) with items (?, 5, ?) give outputs [a, c] and
					// bound [item0, item2].
					for (int i = 0; i < nParams; i++) {
						if (i < items.size()){
							QueryItem item = (QueryItem) items.get(i);
							if ((item != null) && item.isParameterMarker()) {
								ProcedureParameter parameter = inputParameters.get(i);
								outputParameters.add(parameter);
								boundParameters.add(item);
							}
						}else{
							ProcedureParameter parameter = inputParameters.get(i);
							if (parameter.isRequired()){
								if(parameter.getAttribute("default") == null){
									throw ErrorFactory.create(ErrorCategory.STMT, "The number of parameters specified does not match the number of required parameters to execute this procedure.");
								}
							}
						}
					} 
				}
			} else {
				// Procedure call without parameters
				outputParameters = inputParameters;
				boundParameters = new ArrayList();
			}		
		} //!isPassThroughEnabled()
	}

	private boolean isPassThroughEnabled(){
		// Both the connection option and the QueryPassthrough property must be true.
		return connection.getOption(ConnectionOption.AllowQueryPassThroughForSP, false) && connection.getProperty("QueryPassthrough", false);
	}
	
	/**
	 * Groups the parameters by specific name, leaving out the RECEIVE parameters,
	 * and returns the group whose size matches the number of query items.
	 * 
	 * @param parameters
	 * @throws Exception
	 */
	private ParameterList pruneParameters(ParameterList parameters) throws Exception{
		// Parameters are grouped into runs of consecutive entries with the same specific name,
		// compared case-insensitively. RECEIVE directions 0, 5 and 3 still start a group but are
		// not counted in it. A name that reappears after a different one starts a new group.
		List allParams = parameters.toList();
		List currentParams = null;
		List list = new ArrayList();
		
		String currentSpecificName = null;
		
		boolean isReceive = false;
		for(int i = 0; i < allParams.size(); i ++){
			ProcedureParameter param = (ProcedureParameter) allParams.get(i);
			
			isReceive = param.getDirection() == 0
						|| param.getDirection() == 5
						|| param.getDirection() == 3;
			
			if(i > 0 && ConfigUtil.equalsIgnoreCase(currentSpecificName, param.getSpecificName())){
				if(!isReceive)
					currentParams.add(param);
			}else{
				currentSpecificName = param.getSpecificName();
				currentParams = new ArrayList(allParams.size());
				if(!isReceive)
					currentParams.add(param);
				list.add(currentParams);
			}
		}
		
		// With a single group the list is returned unchanged, RECEIVE parameters included.
		// Otherwise the first group whose size equals the item count wins. For example, with
		// overloads (x) and (x, y) and two items, (x, y) is chosen.
		if(list.size() <= 1){
			return parameters;
		}
		
		// Without a parsed statement the item count is zero, so only an overload with no input
		// parameters can match.
		ObjectList items = query.getStatement() == null ? new ObjectList() : query.getStatement().getItems();
		for(int i = 0; i < list.size(); i ++){
			List params = (List)list.get(i);
			if(items.size() == params.size()){
				return new ParameterList((ProcedureParameter[])params.toArray(new ProcedureParameter[params.size()]));
			}
		}
	
		throw ErrorFactory.create(ErrorCategory.STMT, "The number of parameters specified does not match the number of required parameters to execute this procedure.");
	}
	
	private static String stripRsbSuffix(String name) {
		// Removes exactly the four characters of ".rsb".
		if (ConfigUtil.endsWith(name, ".rsb", true))
			return name.substring(0, name.length() - 4);
		else
			return name;
	}

    /**
     * Build a stored procedure call representation of this
     * procedure, matching the supplied values to the procedure's
     * input parameters by name.
     * 
     * @param context Context for the new query object
     * @param procedure Name of the target procedure
     * @param parameters Parameters of the target procedure
     * @param values Supplied parameter values
     * @return A CallStatement representing this call
     */
	public static CallStatement buildCallFromList(QueryContext context, Table procedure,
										ParameterList parameters,
										Parameters values) throws Exception {

		HashMap itemsByName = new HashMap();
		// Null values are skipped. Keys are lowercased, so the last of several case variants wins.
		// Each item references the value by its name.
		for (ParameterValue param : values) {
		    if (param == null)
			continue;
		    String name = param.getName();
		    itemsByName.put(name.toLowerCase(),
			    new QueryItem(name));
		}
		return buildCallFromMap(context, procedure, parameters, itemsByName);
	    }


    /**
     * Build a stored procedure call representation of a parsed
     * EXEC query.
     * 
     * @param context Context for the new query object
     * @param procedure Name of the target procedure
     * @param parameters Parameters of the target procedure
     * @param exec The original EXEC query
     * @return A CallStatement representing this call
     */
	public static CallStatement buildCallFromExec(QueryContext context, Table procedure,
	                                      ParameterList parameters, ExecStatement exec) throws Exception {

	    ObjectList columns = exec.getParameterColumns();

	    // The call is positional when there are no columns or the first one is unnamed. Mixing
	    // named and positional columns is rejected either way.
	    boolean positional = (columns.size() == 0 ||
				  ConfigUtil.isNullOrEmpty(((ParseResult) columns.get(0)).getName()));
	    
	    if (positional) {
		return buildCallFromPositional(context, procedure,
					 parameters, columns);
	    }

	    HashMap itemsByName = new HashMap();
	    for (Iterator ii = columns.iterator(); ii.hasNext();){
		QueryColumn column = (QueryColumn)ii.next();
		if (ConfigUtil.isNullOrEmpty(column.getName())) {
		    throw
			ErrorFactory.create(ErrorCategory.STMT, 
					    "Error converting EXEC query to CALL syntax: " +
					    "{0}", "Cannot mix named and positional EXEC parameters");
		}

		// Lowercased before the "@" is stripped, so "@Id" becomes "id".
		String name = column.getName().toLowerCase();
		
		// because the parser does not discard the @.
		if (name.startsWith("@"))
		    name = name.substring(1);

		itemsByName.put(name, (QueryItem)column.getExpression());
	    }
		    
	    return buildCallFromMap(context, procedure, parameters, itemsByName);
	}

	private static CallStatement buildCallFromMap(QueryContext context, Table procedure,
						   ParameterList parameters,
						   HashMap<String, QueryItem> params)
	    throws Exception {
	    CallStatement call = new CallStatement(context);
	    call.setTable(procedure);
	    call.setProcedureName(procedure.getName());
		    
	    ObjectList items = new ObjectList();

	    // Items follow the procedure's input order. Supplied names with no matching input are
	    // dropped, and inputs with no value get DEFAULT.
	    for (int ii = 0; ii < parameters.size(); ii++) {
		if (! isInputParameter(parameters.getParameter(ii)))
		    continue;

		String name = parameters.getName(ii).toLowerCase();
		if (params.containsKey(name)) {
		    items.add(params.get(name));
		} else {
		    // parameter is default or null
		    items.add(new QueryItem(Literal.defaultValue()));
		}
	    }
	    call.setItems(items);

	    return call;
	}

	/**
	 * Translate a positional list of EXEC arguments into a stored
	 * procedure call.
	 * 
	 * @param context Query context for the new query
	 * @throws Exception
	 */
	private static CallStatement buildCallFromPositional(QueryContext context, 
		Table procedure,
		ParameterList parameters,
		ObjectList columns) throws Exception 
	{
		/*
		 * Count the number of _input_ parameters
		 */
		int numParams = 0;
		for (int i = 0; i < parameters.size(); ++i)
		{
			ProcedureParameter param = parameters.getParameter(i);
			if (isInputParameter(param))
				numParams++;
		}
		
		/*
		 * Create the query item here
		 */
		CallStatement call = new CallStatement(context);
	    call.setTable(procedure);
	    call.setProcedureName(procedure.getName());
    
	    ObjectList items = new ObjectList();
	    
	    /*
	     * Walk the list of columns in the EXEC query to obtain constants
	     */
	    for (Iterator ii = columns.iterator(); ii.hasNext();) 
	    {
	    	QueryColumn column = (QueryColumn)ii.next();
	    	
	    	// Columns beyond the input count are ignored without checking their names.
	    	if(0 == numParams)
	    		continue;
			--numParams;
	    	
	    	if (! ConfigUtil.isNullOrEmpty(column.getName())) 
				throw
				ErrorFactory.create(ErrorCategory.STMT,
							"Error converting EXEC query to CALL syntax: " +
							"{0}", "Cannot mix named and positional EXEC parameters");
	    	
	    	items.add((QueryItem)column.getExpression());
	    }
	    
	    /*
	     * Add any unmatched parameters required to fill in the gaps where the
	     * user may choose not to supply an argument for optional parameters
	     */
	    for (; numParams > 0; --numParams) 
	    {
	    	items.add(new QueryItem(Literal.defaultValue()));
	    }
	    
	    call.setItems(items);

	    return call;
	}
	
	/**
	 * Returns true if this parameter represents an input parameter. 
	 * @param param
	 */
	private static boolean isInputParameter(ProcedureParameter param)
	{
		return (param.getDirection() == 1 ||
				param.getDirection() == 4 ||
				param.getDirection() == 2);
	}
}
