/*
 * Runs a query against Azure AD entities through the shared REST command base. It initializes from
 * the session, selects JSON, a date pattern and protocol version 4.0, and applies the provider
 * defaults. It then refuses to run unless the WHERE clause filters on id. Failures whose message
 * says the resource could not be discovered or the identifier is invalid are rewrapped as service
 * errors, and other failures pass through unchanged.
 */
package MiraRio;

import java.util.Hashtable;

/**
 * Query connector for Azure AD entities. Requires an id column and
 * disables etags.
 */
public class AzureAdQueryConnector extends RestCommandBase implements Command {

  protected Query query = null;
  


	@Override
	public void execute(DatabaseSession session) throws DataSourceException {

		super.initialize(session);
		
		this.format = "json";
		this.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffffffZ");
		this.protocolVersion = "4.0";

		AzureAdProvider.applyDefaultProperties(settings, properties);

	  this.query = (Query)session.getObject("query");
    // The statement is checked before its WHERE clause is read for the id filter.
    query.getStatement().check();
    
    
    //Validate
    String id = SettingsParser.getFilterValue(query.getStatement().getWhere(), "id");  
    
    if (ConfigUtil.isNullOrEmpty(id)) {
      throw ErrorFactory.create("Column {0} is required", "id");
    }
    
   
		// Etags are switched off only after validation passes, just before the query runs.
		settings.set("useetags", "false");
		try {
		  super.runQuery(session);
		}
		catch (DataSourceException dse) {
			String error = ConfigUtil.getMessage(dse);
		  if (error.contains("Resource could not be discovered.") || error.contains("Invalid object identifier")) {
		    ServiceException ed = new ServiceException(error);
		    throw ExceptionWrapper.fromDetail(ed, dse);
		  }
		  else {
		  	throw dse;
		  }
		}
	 
	}
	
	@Override
	protected void addFieldIfIncluded(Column column, String entityType, ConnectionOptions options, String value, Hashtable<String, Column> columns) 
	      throws DataSourceException {
		String include = column.getProperty("other:includeinpostdata");
		// A column with no includeinpostdata property counts as included, because the parse
		// defaults to true.
		if (ConfigUtil.parseBoolean(include, true)) {
		  super.addFieldIfIncluded(column, entityType, options, value, columns);
		}
	}

}
