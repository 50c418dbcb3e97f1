/*
 * Carries one request: a query, a numeric id, a request id string, a tag and an optional property
 * table. When a constructor gets no non-empty request id, it draws the next number from a counter
 * shared by all instances.
 */
package MiraRio;

import java.util.Hashtable;

public class RequestHandle
{

	private Query query;
	private final int id;
	/**
	 * Null unless the SQL constructor or setProperties has supplied a table.
	 */
	private Hashtable<String,Object> properties;
	private String requestId = "";
	private String tag = "";
	
	public RequestHandle(Query query, int id) {
	    this.query = query;
	    this.id = id;
	    // This constructor always generates a request id and leaves the tag as "".
	    requestId = generateId();
	}
	
	public RequestHandle(Query query, int id, String requestId) {
	    this.query = query;
	    this.id = id;
	    if (requestId != null && requestId.length() > 0) {
	        this.requestId = requestId;
	    }
	    else {
	        this.requestId = generateId();
	    }
	}
	
	public RequestHandle(Query query, int id, String requestId, String tag)
	{
	    this.query = query;
	    this.id = id;
	    this.tag = tag;
	    if (requestId != null && requestId.length() > 0) {
	        this.requestId = requestId;
	    }
	    else {
	        this.requestId = generateId();
	    }
	}
	
	/** A request for the SQL text with these parameter values (kept as the property "parameters"). */
	public RequestHandle(String sql, Parameters parameters, String requestId, String tag) {
	    // The SQL text is parsed and given id 1. A property table is always created, but it holds
	    // "parameters" only when parameters is non-null.
	    this(Query.parse(sql), 1, requestId, tag);
	    this.properties = new Hashtable<String,Object>();
	    if (parameters != null) {
	        this.properties.put("parameters", parameters);
	    }
	}

	/** The query the request defines. */
	public Query getDefinition() {
	    // Returns the same field as getQuery.
	    return query;
	}

	public Query getQuery() {
	    return query;
	}
	public void setQuery(Query query) {
	    this.query = query;
	}
	
	public int getId() {
	    return id;
	}
	
	public void setProperties(Hashtable<String,Object> properties) {
	    this.properties = properties;
	}
	
	public Hashtable<String,Object> getProperties() {
	    return properties;
	}
	
	public String getRequestId() {
	    return requestId;
	}
	public String getTag() {
	    return tag;
	}
	
	private static int nextId = 1;
	private static Object counterLock = new Object();
	
	// Hands out sequential ids, wrapping around before the int limit is reached.
	private String generateId() {
	    // The static lock serialises the shared counter across all instances. Ids start at 1, and
	    // after Integer.MAX_VALUE - 1 has been handed out, the counter resets to 0 and increments,
	    // so the next id is 1.
	    synchronized(counterLock) {
	        int num = nextId;
	        if (nextId >= Integer.MAX_VALUE - 1) {
	            nextId = 0;
	        }
	        nextId++;
	        return num + "";
	    }
	}
}
