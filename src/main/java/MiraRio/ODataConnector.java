/*
 * Sends OData HTTP requests built from the properties of a DatabaseSession and writes results,
 * ids, etags and counts back into that session. Each public operation builds its URL with buildUrl
 * or validateUrl and prepares an HttpRequest with accept, version, digest and If-Match headers. It
 * then goes through sendRequest, which attaches tokens, reads the response and turns failures into
 * service exceptions. State shared between calls lives in fields: baseUrl, format and odataVersion
 * steer URL and header choices, columns collects property values for request bodies, and metadata
 * keeps the last loaded schema. setVersion and setFormat should run before the request methods,
 * because version and format are read when headers and bodies are built.
 */
package MiraRio;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Hashtable;

public class ODataConnector {
	/**
	 * Compared with the first three response bytes in execute's COUNTONLY path, so that a matching
	 * prefix is skipped before the count text is decoded.
	 */
	private static final byte[] UTF8_BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	/**
	 * The context.
	 */
	protected DatabaseSession context;
	
	/**
	 * The columns.
	 */
	protected Hashtable<String, ColumnContext> columns = new Hashtable<String, ColumnContext>();
	
	/**
	 * The charset (utf-8 by default).
	 */
	protected String charset = "utf-8";
	
	/**
	 * The base url for ODATA.
	 */
	protected String baseUrl = "";
	/**
	 * The OData format (XML or JSON).
	 */
	protected String format = "";
	/**
	 * The format that dates should be submitted in.
	 */
	protected String dateFormat = "yyyy-MM-dd";
	/**
	 * The format that times should be saved in.
	 */
	protected String timeFormat = "HH:mm:ss";
	/**
	 * The format that date times should be saved in.
	 */
	protected String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * The format that date time offsets should be saved in.
	 */
	protected String dateTimeOffsetFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
	/**
	 * The timezone that date time values are converted to.
	 */
	protected String timezone = null;
	/**
	 * The OData version.
	 */
	protected double odataVersion = -1;
	
	/**
	 * The metadata schema.
	 */
	private MetadataSchema metadata = null;
	
	/**
	 * Leaves context null and keeps every format field at its declared default; only the session
	 * constructor reads the configured overrides.
	 */
	public ODataConnector() throws DataSourceException {
		
	}
	
	/**
	 * Instantiates a new connector.
	 *
	 * @param context
	 *            the context
	 * @throws DataSourceException 
	 */
	public ODataConnector(DatabaseSession context) throws DataSourceException {
		// The session must be non-null here, since every property lookup below and in all request
		// methods goes through it.
		this.context = context;
		
		// Each format property replaces its default only when it has a value, so an empty setting
		// keeps the pattern declared on the field; these patterns later reach createBodyFormat.
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("TimeFormat"))) {
			this.timeFormat = this.context.getProperty("TimeFormat");
		}
		
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("DateTimeFormat"))) {
			this.dateTimeFormat = this.context.getProperty("DateTimeFormat");
		}
		
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("DateFormat"))) {
			this.dateFormat = this.context.getProperty("DateFormat");
		}
		
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("DateTimeOffsetFormat"))) {
			this.dateTimeOffsetFormat = this.context.getProperty("DateTimeOffsetFormat");
		}
		
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("ConvertToTimezone"))) {
			this.timezone = this.context.getProperty("ConvertToTimezone");
		}
	}
	
	/**
	 * Executes ODATA.
	 *
	 * @param url
	 *            the url
	 * @param querymode
	 *            the querymode
	 * @param modeHttpMethod
	 *            the HTTP method; GET when empty
	 *            
	 * @throws DataSourceException 
	 */
	public void execute(String url, String querymode, String modeHttpMethod) throws DataSourceException {
		// Refreshed on every request method, so a charset property changed between calls is picked
		// up, while an empty one keeps the previous value through setCharset.
		this.setCharset(this.context.getProperty("charset"));
		HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
		request.setLogger((Logger2) this.context.getObject("logger"));
		
		String httpMethod;
		// An empty method means a plain GET; any other value is upper-cased so that the
		// comparisons further down, which are case-sensitive, match "post" as well as "POST".
		if(ConfigUtil.isNullOrEmpty(modeHttpMethod)) {
			httpMethod = "GET";
		}
		else {
			httpMethod = modeHttpMethod.toUpperCase();
		}
		
		// Parsed once here and again inside buildUrl and sendRequest; all three read the same
		// count property, so they agree on whether only a count is requested.
		CountOption countInlineEnum = ODataUtils.parseCountOption(this.context.getProperty("count"));		
		
		String query;
		// Only search, id and entityhref modes build a query from the session properties; any
		// other mode sends the given url as is, after checking that it is an http or https
		// address.
		if (querymode.equals("search") || querymode.equals("id") || querymode.equals("entityhref")) {
			if(!ConfigUtil.isNullOrEmpty(this.baseUrl)) {
				query = buildUrl(this.baseUrl, querymode);
			}
			else {
				query = buildUrl(url, querymode);
			}
		}
		else {
			query = validateUrl(url);
		}
		
		// RequestOptions is the response listener: it receives the response and turns it into
		// rows, guided by the singleEntity, singleton and pushOnNavigation flags set below.
		RequestOptions requestOptions = new RequestOptions(this.context);
		
		//Configure the request options for a single entity or singleton, etc.
		if (ConfigUtil.isNullOrEmpty(this.baseUrl) && !ConfigUtil.isNullOrEmpty(this.context.getProperty("baseurl"))) {
			// This runs after the query URL was already built, so a baseurl property read here for
			// the first time only affects later calls on this instance, such as insert, batch or
			// the next execute.
			this.baseUrl = this.context.getProperty("baseurl");
		}
		if (!this.baseUrl.isEmpty() && !this.baseUrl.endsWith("/")) {
			this.baseUrl += "/";
		}
		// Reading by id returns one entity rather than a feed, so the listener is told to expect a
		// single record.
		if (querymode.equals("id")) {
			requestOptions.singleEntity = true;
		}
		if ("Singleton".equals(this.context.getProperty("kind"))) {
			requestOptions.singleton = true;
		}
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("pushOnNavigation"))) {
			requestOptions.pushOnNavigation = this.context.getProperty("pushOnNavigation");
		}
		
		// A count-only request returns plain text, so no ATOM or JSON accept header is added for
		// it.
		if (countInlineEnum != CountOption.COUNTONLY) {
			this.appendAcceptHeader(request);
		}
		this.setVersionHeaders(request);
		QueryResult result;
		
		// Turns the XML apostrophe entity back into a literal quote, so filter values escaped
		// upstream reach the service as OData string delimiters.
		query = ConfigUtil.replaceAll(query, "&apos;", "'");
		String postUrlFields = this.context.getProperty("postdata");
		if (ConfigUtil.isNullOrEmpty(postUrlFields)) {
			postUrlFields = "";
		}
		byte[] dataByte = null;
		
		// POST and PUT carry the postdata property as the body, while GET sends none. Any other
		// verb, such as MERGE or PATCH, is sent as a POST with the real verb in the x-http-method
		// header.
		if (httpMethod.equals("POST")) {
			result = this.sendRequest(query, postUrlFields, request, requestOptions, httpMethod, false, querymode);
		}
		else if(httpMethod.equals("GET")) {
			result = this.sendRequest(query, "", request, requestOptions, "GET", false, querymode);
		}
		else if (httpMethod.equals("PUT")) {
			result = this.sendRequest(query, postUrlFields, request, requestOptions, "PUT", false, querymode);
		}
		else {
			request.setHeader("x-http-method", httpMethod);
			result = this.sendRequest(query, "", request, requestOptions, "POST", false, querymode);
		}
		
		dataByte = result.bytes;
		
		
		// sendRequest fills result.bytes only in COUNTONLY mode, which is the only case where
		// dataByte is read.
		if(countInlineEnum == CountOption.COUNTONLY)
		{//Retrieve the count from the data returned before any further processing is performed.
			int offset = 0;
			// The length check keeps the three-byte comparison from running past a short body such
			// as "7"; for a body of "42" the offset stays 0.
			if(result.bytes.length >= 3 && dataByte[0] == UTF8_BOM[0] && dataByte[1] == UTF8_BOM[1] && dataByte[2] == UTF8_BOM[2]){
				offset = 3;
			}
			((FeedItemSettings) this.context.getSchema()).setWritable(true);
			this.context.getSchema().set("count", ConfigUtil.decode(dataByte, offset, (dataByte.length - offset)));
			this.context.commit();
		}
	}
	
	/**
	 * Gets the metadata.
	 *
	 * @return the metadata
	 */
	public MetadataSchema getMetadata() {
		return this.metadata;
	}
	
	/**
	 * Clears the previously loaded metadata.
	 */
	public void clearMetadata() {
		// After this, getMetadata returns null until loadMetadata runs again.
		this.metadata = null;
	}
	
	/**
	 * Loads metadata.
	 *
	 * @param sampleSchema
	 *            the sample schema for which rows should be loaded
	 * @throws DataSourceException 
	 */
	public void loadMetadata(boolean sampleSchema) throws DataSourceException {
		// Uses the non-web-service path, so no ATOM accept header is forced on the metadata
		// request.
		this.loadMetadata(sampleSchema, false);
	}
	
	/**
	 * Loads metadata.
	 *
	 * @param sampleSchema
	 *            the sample schema
	 * @param isWebService
	 *            when true, the ATOM/XML accept header is sent with the metadata request
	 *            
	 * @throws DataSourceException 
	 */
	public void loadMetadata(boolean sampleSchema, boolean isWebService) throws DataSourceException {
		this.setCharset(this.context.getProperty("charset"));

		// A FeedURL bypasses the service document: the feed itself is requested and its schema
		// becomes the metadata.
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("FeedURL"))) {
			FeedRequest query = new FeedRequest(this.context);

			query.setUrl(this.context.getProperty("FeedURL"));

			HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
			request.setLogger((Logger2) this.context.getObject("logger"));
			this.setVersionHeaders(request);

			// The FeedRequest listener consumes the response while it is read; closing it
			// afterwards finalises the schema returned by getSchema.
			this.sendRequest(this.context.getProperty("FeedURL"), "", request, query, "GET", false, ""); // Do not read the body.
			query.close();
			this.metadata = query.getSchema();
		}

		else {
			// Metadata documents are always requested as XML here, which also sets the format for
			// later requests on this instance.
			this.format = "XML";
			MetadataRequest query = new MetadataRequest(this.context);
			// With odataVersion at its auto value of -1 this passes the string "-1.0".
			query.setVersion("" + this.odataVersion);
			query.setFormat(this.format);
			query.setSampleSchema(sampleSchema);

			// A local metadata file, when configured, replaces the HTTP request entirely.
			if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("_metadatafile"))) {
				query.loadFile(this.context.getProperty("_metadatafile"));
			}
			else {
				String url = "";
				// The metadata URL source is chosen in order: _odataserviceurl first, then
				// baseUrl, then the url property. buildUrl appends $metadata and any
				// customurlparams.
				if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("_odataserviceurl"))) {
					url = this.buildUrl(this.context.getProperty("_odataserviceurl"), "metadata");
				}
				else if(!ConfigUtil.isNullOrEmpty(this.baseUrl)) {
					url = this.buildUrl(this.baseUrl, "metadata");
				}
				else {
					url = this.buildUrl(this.context.getProperty("url"), "metadata");
				}
				
				HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
				request.setLogger((Logger2) this.context.getObject("logger"));
				
				// Appends to an existing Prefer header with a comma rather than replacing it, so
				// other preferences already on the request are kept.
				if (ConfigUtil.parseBoolean(this.context.getProperty("getannotations"), false)) {
					StringBuilder prefer = new StringBuilder();
					if (request.getRequestHeaders().containsKey("Prefer")) {
						prefer.append(request.getRequestHeaders().get("Prefer")).append(",");
					}
					prefer.append("odata.include-annotations=\"*\"");
					request.getRequestHeaders().put("Prefer", prefer.toString());
				}
				
				this.setVersionHeaders(request);

				// Any accept header already on the request is dropped, so the service picks its
				// default metadata format unless isWebService asks for ATOM or XML below.
				if (request.getRequestHeaders().containsKey("accept")) {
					request.getRequestHeaders().remove("accept");
				}

				if (isWebService) {
					request.setAccept("application/atom+xml,application/atomsvc+xml,application/xml");
				}
				
				// Only a 404, detected by the exception code or by "404" appearing in the message,
				// triggers the fallback below; every other failure is rethrown unchanged.
				try {
					this.sendRequest(url, "", request, query, "GET", false, ""); // Do not read the body.
				} catch (DataSourceException ex) {
					String msg = ConfigUtil.getMessage(ex);	
					if (!"404".equals(ex.getCode()) && !ConfigUtil.contains(msg, "404", false)) {
						throw ex;
					}

					// The fallback reads @odata.context from the last response and retries there,
					// on the assumption that the 404 body still named the service's context URL.
					String contextUrl = this.getContextUrl();
					if (!ConfigUtil.isNullOrEmpty(contextUrl)) {
						this.retryMetadata(query, request, contextUrl);
					} else {
						// When the 404 response gave no context URL, an authentication pass runs
						// first and the context URL is read again. If it is still missing, the
						// original 404 is rethrown.
						this.context.executeWith(new AuthHandler(), this.context.getRoot());
						contextUrl = this.getContextUrl();
						if (ConfigUtil.isNullOrEmpty(contextUrl)) {
							throw ex;
						}
						this.retryMetadata(query, request, contextUrl);
					}

				}

				// The schema is taken before release, because release frees the request's
				// resources.
				this.metadata = query.getSchema();					
				query.release();
			}
			query.finish();
		}
	}
	
	private String getContextUrl() throws DataSourceException {
		// Relies on the session keeping the body of the most recent response, so this must run
		// right after the failed request and before any other call.
		return (String)RequestUtils.getJsonValue(RequestUtils.getLastResponse(this.context), "@odata.context");
	}
	
	private void retryMetadata(MetadataRequest query, HttpRequest request, String url) throws DataSourceException {
		// The query is closed first so that the same MetadataRequest can take a fresh response
		// from the retry URL.
		query.close();
		this.sendRequest(url, "", request, query, "GET", false, ""); // Do not read the body.
	}
	
	/**
	 * Fetches a list of tables for retrieving collections from a feed.
	 *
	 * @throws DataSourceException 
	 */
	public void fetchTables() throws DataSourceException {
		this.setCharset(this.context.getProperty("charset"));
		HttpRequest request =  new HttpRequest(context.getRoot(), RequestUtils.getLogger(context));
		request.setLogger((Logger2) this.context.getObject("logger"));
		
		String url = "";
		// The service root is chosen in order: _odataserviceurl, then baseUrl, then FeedURL, then
		// url. All except _odataserviceurl are checked to be http or https addresses.
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("_odataserviceurl"))) {
			url = this.context.getProperty("_odataserviceurl");
		}
		else if(!ConfigUtil.isNullOrEmpty(this.baseUrl)) {
			url = this.validateUrl(this.baseUrl);
		}
		else if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("FeedURL"))) {
			url = this.validateUrl(this.context.getProperty("FeedURL"));
		}
		else {
			url = this.validateUrl(this.context.getProperty("url"));
		}
		// Remembers the resolved root as baseUrl, so later insert, batch and metadata calls build
		// on it.
		if(ConfigUtil.isNullOrEmpty(this.baseUrl)) {
			this.baseUrl = url;
		}
		
		// The format is compared without regard to case, so a lower-case "json" set through
		// setFormat still picks the JSON accept header.
		if (ConfigUtil.equalsIgnoreCase(this.format, "ATOM") || ConfigUtil.equalsIgnoreCase(this.format, "XML")) {
			request.setAccept("application/atom+xml,application/atomsvc+xml,application/xml");
		}
		else if (ConfigUtil.equalsIgnoreCase(this.format, "JSON")) {
			request.setAccept("application/json");
		}
		
		this.setVersionHeaders(request);		
		
		EntitySetRequest query = new EntitySetRequest(this.context);
		
		// Marks the request as a sample listing; the trailing slash added below lets entity set
		// names be appended directly to serviceUrl.
		query.setSample(true);
		query.serviceUrl = url;
		
		//Add a trailing slash if it doesn't exist.		
		if (!query.serviceUrl.endsWith("/")) {
			query.serviceUrl += "/";
		}
		
		// TableNameFilter is a comma-separated list; for example "Orders,Customers" becomes a set
		// of two names handed to the listener.
		String filter = this.context.getProperty("TableNameFilter");
		if(!ConfigUtil.isNullOrEmpty(filter)) {
			HashSet<String> filters = new HashSet<String>();
			for(String f : ConfigUtil.split(filter, false, ",", false)) {
				filters.add(f);
			}
			
			query.setTableFilter(filters);
		}
		
		// In feed mode the feed URL is listed as is; customurlparams are only appended when no
		// FeedURL is set.
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("FeedURL"))) {
			query.setFeedMode(true);
		}
		else if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
			url += "?" + this.context.getProperty("customurlparams"); 
		}
		
		// The response is consumed by the EntitySetRequest listener during the request, and
		// complete finalises the collected table list.
		this.sendRequest(url, "", request, query, "GET", false, ""); //do not read the body.
		query.complete();
	}
	
	/**
	 * Inserts a row into the specified collection.
	 *
	 * @param modeHttpMethod
	 *            the HTTP method; POST when empty
	 *            
	 * @throws DataSourceException 
	 */
	public void insert(String modeHttpMethod) throws DataSourceException {
		
		this.setCharset(this.context.getProperty("charset"));
		HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
		request.setLogger((Logger2) this.context.getObject("logger"));
		
		// Without an earlier setFormat or loadMetadata, inserts default to XML, which selects the
		// ATOM content type and body builder below.
		if(this.format.equals(""))
			this.format = "XML";
		
		String httpMethod;
		// An empty method means POST; other values are upper-cased. PUT is sent as is, and
		// anything else is tunnelled through POST with x-http-method.
		if(ConfigUtil.isNullOrEmpty(modeHttpMethod)) {
			httpMethod = "POST";
		}
		else {
			httpMethod = modeHttpMethod.toUpperCase();
		}
		
		String service = "";
		String query = "";
		// buildUrl in insert mode yields either customUrl or the root plus the URL-encoded
		// entityset, followed by ?customurlparams when set.
		if(!ConfigUtil.isNullOrEmpty(this.baseUrl)) {
			service = this.buildUrl(this.baseUrl, "insert");
		}
		else {
			service = buildUrl(this.context.getProperty("url"), "insert");
		}
		query = service;

		// Adds an X-RequestDigest header only for URLs containing /_api/ when usesponlineauth is
		// on; otherwise it returns at once.
		this.addDigestHeader(request, query);
		// Fills columns from the propertyname, propertyvalue and propertytype lists. Entries from
		// earlier calls on this instance stay, since nothing here clears the table.
		this.addProperties();

		// A postdata property, when present, is sent verbatim and suppresses the generated body
		// below.
		String bodyContent = this.context.getProperty("postdata");
		if (bodyContent == null) {
			bodyContent = "";
		}

		this.appendAcceptHeader(request);
		this.setVersionHeaders(request);

		String link = getLink(this.context);
		// The content type depends only on the format string, compared case-sensitively: exactly
		// "ATOM" or "XML" gives ATOM, and every other value, including an empty one, gives JSON.
		if(this.format.equals("ATOM") || this.format.equals("XML"))
			request.setContentType("application/atom+xml");
		else
			request.setContentType("application/json");
		
		// A generated body takes its values from columns and its date, time and timezone
		// formatting from createBodyFormat. The JSON variant can leave out type annotations when
		// excludeType is true.
		if(ConfigUtil.isNullOrEmpty(bodyContent))
		{
			if(this.format.equals("ATOM") || this.format.equals("XML"))
				bodyContent = ODataUtils.buildAtomBody("" , link, "" ,this.context.getProperty("schemanamespace") , this.context.getProperty("entityname"), this.columns, this.odataVersion, createBodyFormat(this.odataVersion), "insert");
			else
			{
				bodyContent = ODataUtils.buildJsonBody("" , link, "" ,this.context.getProperty("schemanamespace") , this.context.getProperty("entityname"), this.columns, this.odataVersion, createBodyFormat(this.odataVersion), 
						ConfigUtil.parseBoolean(this.context.getProperty("excludeType"), false),"insert");
			}
		}
		QueryResult result;
		
		// An insert response describes a single entity, so the listener reads it as one record.
		RequestOptions requestOptions = new RequestOptions(this.context);
		requestOptions.singleEntity = true;

		if (httpMethod.equals("POST")) {
			result = this.sendRequest(query, bodyContent, request, requestOptions, "POST", false, ""); // Do not read the body.
		}
		else if(httpMethod.equals("PUT")) {
			result = this.sendRequest(query, bodyContent, request, requestOptions, "PUT", false, ""); // Do not read the body.
		}
		else {
			request.setHeader("x-http-method", httpMethod);
			result = this.sendRequest(query, bodyContent, request, requestOptions, "POST", false, ""); // Do not read the body.
		}
		
		HttpClient conn = result.connection;
		
		// The etag is stored under entry:entry_etag, so a later update or delete can send it
		// through the etag property.
		if (conn.getHeaders().containsKey("etag")) {
			this.context.putString("entry:entry_etag", conn.getHeaders().get("etag"));
		}
		
		// Only a 204 response, which carries no entity, commits a row here, with the new entity's
		// id taken from the odata-entityid header when present. Other success responses are
		// handled through the listener.
		if(conn.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
		{
			if(conn.getHeaders().containsKey("odata-entityid")) {
				this.context.putString("id", conn.getHeaders().get("odata-entityid"));
			}
			context.commit();   
		}
	}
	
	private BodyFormat createBodyFormat(double odataVersion) throws DataSourceException {
		// A body format supplied in the session is used as given. Otherwise versions up to 3.0,
		// including the auto value -1, get the V2 format and anything above gets V4, marked as a
		// default.
		BodyFormat bodyFormat = (BodyFormat)this.context.getObject("odatabodyformat");
		if (bodyFormat == null) {
			if (odataVersion <= 3.0) {
				bodyFormat = new ODataV2BodyFormat();
			}
			else {
				bodyFormat = new ODataV4BodyFormat();
			}
			bodyFormat.setDefault(true);
		}
		
		// The configured date patterns are applied only when the format has no date format yet, so
		// a supplied format with its own patterns keeps them.
		if (ConfigUtil.isNullOrEmpty(bodyFormat.getDateFormat())) {
			bodyFormat.setFormats(this.dateFormat, this.dateTimeFormat, this.timeFormat, this.dateTimeOffsetFormat, this.timezone);
		}
		return bodyFormat;
	}
	
	/**
	 * Updates an existing row.
	 *
	 * @param modeHttpMethod
	 *            HTTP method to be invoked. The default is MERGE (below ODATA version 3) or PATCH (ODATA 3+) when not specified.
	 *            
	 * @throws DataSourceException 
	 */
	public void update(String modeHttpMethod) throws DataSourceException {
		this.setCharset(this.context.getProperty("charset"));
		HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
		request.setLogger((Logger2) this.context.getObject("logger"));
		
		if(this.format.equals(""))
			this.format = "XML";
		
		String httpMethod;
		// Without an explicit method, version 3.0 and above uses PATCH, while below 3.0, including
		// auto at -1, uses MERGE.
		if(ConfigUtil.isNullOrEmpty(modeHttpMethod)) {
			if (this.odataVersion >= 3.0)
				httpMethod = "PATCH";
			else 
				httpMethod = "MERGE";
		}
		else {
			httpMethod = modeHttpMethod.toUpperCase();
		}

		// The id property is the entity's full URL and is used directly as the request target, so
		// it must be an http or https address.
		if (ConfigUtil.isNullOrEmpty(this.context.getProperty("id"))) {
			throw ErrorFactory.toException(ErrorFactory.validationBuilder("You must specify the id in order to perform an update operation.").argument("exception.required_columns", "Id").build());
		}
		
		String url;
		url = this.context.getProperty("id");
		url = this.validateUrl(url);
		
		// customurlparams are added after a ? here because an entity id URL normally has no query
		// string of its own.
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
			url += "?" + this.context.getProperty("customurlparams");
		}

		this.addDigestHeader(request, url);
		this.appendAcceptHeader(request);
		this.setVersionHeaders(request);
		
		// This content type is provisional: the format check further down sets it again, and that
		// later value is the one sent.
		if(this.format.equals("JSON")) {
			request.setContentType("application/json");
		}
		else {
			request.setContentType("application/xml");
		}

		// ETags are on unless useetags is set and parses as false. With them on, the configured
		// etag is sent as If-Match, or "*" to match any version.
		boolean useEtags = true;
		if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("useetags"))) {
			useEtags = ConfigUtil.parseBoolean(this.context.getProperty("useetags"), false);
		}
		if (useEtags) {
			if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("etag"))) {
				request.setHeader("If-Match", this.context.getProperty("etag"));
			}
			else {
				request.setHeader("If-Match", "*");
			}
		}
			
		
		// Same column collection as insert; the values become the body of the partial or full
		// update.
		this.addProperties();

		String bodyContent = this.context.getProperty("postdata");
		if (bodyContent == null) {
			bodyContent = "";
		}

		String link = getLink(this.context);
		
		// Overrides the earlier content type: ATOM or XML gives application/atom+xml, every other
		// format gives JSON.
		if(this.format.equals("ATOM") || this.format.equals("XML"))
			request.setContentType("application/atom+xml");
		else
			request.setContentType("application/json");
		
		if(ConfigUtil.isNullOrEmpty(bodyContent))
		{
			if(this.format.equals("ATOM") || this.format.equals("XML"))
			{
				bodyContent = ODataUtils.buildAtomBody(url , link, "" ,this.context.getProperty("schemanamespace") , this.context.getProperty("entityname"), this.columns, this.odataVersion, createBodyFormat(this.odataVersion), "update");
			}
			else
			{
				bodyContent = ODataUtils.buildJsonBody("" , link, "" ,this.context.getProperty("schemanamespace") , this.context.getProperty("entityname"), this.columns, this.odataVersion, createBodyFormat(this.odataVersion), 
						ConfigUtil.parseBoolean(this.context.getProperty("excludeType"), false), "insert");
			}
		}
		
		QueryResult result;
		// POST, PATCH and PUT go out with their own verb, and MERGE or any other verb is tunnelled
		// through POST. Passing "id" as the query mode makes sendRequest turn a 404 into a
		// not-found error.
		if (httpMethod.equals("POST") || httpMethod.equals("PATCH") || httpMethod.equals("PUT")) {
			result = this.sendRequest(url, bodyContent, request, null, httpMethod, false, "id"); // Do not read the result.
		}
		else {
			request.setHeader("x-http-method", httpMethod);
			result = this.sendRequest(url, bodyContent, request, null, "POST", false, "id"); // Do not read the result.
		}
		
		// validwritestatuscodes can narrow which statuses count as success, for example "200-299";
		// when it is unset, every response that did not throw is accepted.
		if (!this.isValidWriteStatus(result.connection)) {
			throw ExceptionUtils.notFound(new ServiceException("The specified entity does not exist."));
		}
		// A successful update writes one row that echoes the id together with success=true.
		this.context.putString("success", "true");
		this.context.putString("id", this.context.getProperty("id"));
		context.commit();   
	}
	
	/**
	 * Deletes an existing row.
	 *
	 * @param modeHttpMethod
	 *            HTTP method to be invoked. The default is DELETE when not specified.
	 *            
	 * @throws DataSourceException 
	 */
	public void delete(String modeHttpMethod) throws DataSourceException {
		
		this.setCharset(this.context.getProperty("charset"));
		HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
		request.setLogger((Logger2) this.context.getObject("logger"));
		
		// An empty method means DELETE; POST and DELETE are sent directly and anything else is
		// tunnelled through POST with x-http-method.
		String httpMethod;
		if(ConfigUtil.isNullOrEmpty(modeHttpMethod)) {
			httpMethod = "DELETE";
		}
		else {
			httpMethod = modeHttpMethod.toUpperCase();
		}
		
		// As with update, the id property is the full entity URL and is required.
		if (ConfigUtil.isNullOrEmpty(this.context.getProperty("id"))) {
			throw ErrorFactory.toException(ErrorFactory.validationBuilder("You must specify the id in order to perform a delete operation.").argument("exception.required_columns", "Id").build());
		}

		String url= this.context.getProperty("id");
		url = this.validateUrl(url);
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
			url += "?" + this.context.getProperty("customurlparams");
		}

		this.addDigestHeader(request, url);
		this.setVersionHeaders(request);
		
		// The same ETag rule as update: If-Match is sent with the configured etag or "*" unless
		// useetags is false.
		boolean useEtags = true;
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("useetags"))) {
			useEtags = ConfigUtil.parseBoolean(this.context.getProperty("useetags"), false);
		}
		if (useEtags) {
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("etag"))) {
				request.setHeader("If-Match", this.context.getProperty("etag"));
			}
			else {
				request.setHeader("If-Match", "*");
			}
		}
		
		QueryResult result;
		
		if (httpMethod.equals("POST")) {
			result = this.sendRequest(url, "" , request, null,"POST", false, "id"); // Do not read the body.
		}
		else if (httpMethod.equals("DELETE")) {
			result = this.sendRequest(url, "" , request, null, "DELETE", false, "id"); // Do not read the body.
		}
		else {
			request.setHeader("x-http-method", httpMethod);
			result = this.sendRequest(url, "" , request, null, "POST", false, "id"); // Do not read the body.
		}
		
		// A delete writes no output row; success is signalled by returning without an exception.
		if (!this.isValidWriteStatus(result.connection)) {
			throw ExceptionUtils.notFound(new ServiceException("The specified entity does not exist."));
		}
	}

	public void batch() throws DataSourceException {
		HttpRequest request = new HttpRequest(this.context.getRoot(), RequestUtils.getLogger(this.context));
		request.setLogger((Logger2) this.context.getObject("logger"));
		
		String service = "";
		
		if(!ConfigUtil.isNullOrEmpty(this.baseUrl)) {
			service = this.baseUrl;
			service += (service.endsWith("/") ? "" : "/");
			service += "$batch";
		}
		else {
			service = this.context.getProperty("url");
			service += (service.endsWith("/") ? "" : "/");
			service += "$batch";
		}
		
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
			service += "?" + this.context.getProperty("customurlparams"); 
		}
		
		// continueonerror decides whether failed parts are recorded as error rows or stop the
		// whole batch.
		boolean continueOnError = false; 
		
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("continueonerror"))) {
			continueOnError = ConfigUtil.parseBoolean(this.context.getProperty("continueonerror"), false);
		}		
		
		this.addDigestHeader(request, service);
		
		this.setVersionHeaders(request);
		//Send this header for ODATA version 4+ when ContinueOnErrors is enabled.
		if (this.odataVersion >= 4.0 && continueOnError) {
			// The Prefer header is only sent for OData 4.0 and above. Explicit sends the value
			// "true", Implicit sends the bare preference, and any other setting sends nothing.
			String continueOnErrorFormat = ConfigUtil.defaultIfEmpty(this.context.getProperty("ContinueOnErrorFormat"), "Explicit");
			if(ConfigUtil.equalsIgnoreCase(continueOnErrorFormat, "Explicit")) {
				request.setHeader("Prefer", "odata.continue-on-error=\"true\"");
			}
			else if(ConfigUtil.equalsIgnoreCase(continueOnErrorFormat, "Implicit")) {
				request.setHeader("Prefer", "odata.continue-on-error");
			}
		}
		
		String postData = this.context.getProperty("postdata");
		String batchId = this.context.getProperty("batchid");
		// The boundary is "batch_" followed by batchid, so the postdata body must use the same
		// boundary string.
		request.setContentType("multipart/mixed; boundary=batch_" + batchId);
		// Passing true makes sendRequest read the whole response text into result.body so the
		// parts can be parsed here.
		QueryResult result = this.sendRequest(service, postData, request, null, "POST", true, ""); //continue on with processing the result.

		// The parser expects a header line, so the connection's content type is given the
		// "Content-Type: " prefix. The boundary comes from this header.
		this.processBatch("Content-Type: " + result.connection.getContentType(), result.body, continueOnError);
		
	}
	
	private void processBatch(String contentType, String response, boolean continueOnError) throws DataSourceException {
		// Each response part is one of three things: a nested changeset, which is parsed
		// recursively; an error, which is stored or thrown; or a plain part, which yields either
		// an id row or entity data.
		MultipartParser parser = new MultipartParser();
		parser.setContentType(contentType);
		parser.setContent(response);	
		// MaxParts=-1 lifts any part limit so every response of the batch is visited.
		parser.setOptions("MaxParts=-1"); //include all parts in the parser.
		parser.parse(); //Parse all parts;
		for(int i = 0; i < parser.getPartCount(); i++) {
			String type = parser.getPartType(i);
			String part = parser.getPart(i);
			String id = null;
			// A nested multipart/mixed part is a changeset; it is parsed with its own content
			// type, which carries its own boundary.
			if(!ConfigUtil.isNullOrEmpty(type) && type.toLowerCase().contains("multipart/mixed")) {
				contentType = parser.getPartContentType(i);
				//Recurse down if a nested multipart/mixed section is found.
				this.processBatch(contentType, part, continueOnError);
			}
			else {
				// The part's header lines are scanned: the OData-EntityId line gives the id from
				// its first "http" onward, and the first content-type naming atom, xml or json
				// sets the format.
				String[] lines = ConfigUtil.split(part, "\r\n");
				String partFormat = "";
				for(String line : lines) {
					if (line.startsWith("OData-EntityId")) {
						id = line.substring(line.indexOf("http"));
					}					
					// A content-type line that names none of atom, xml or json leaves partFormat
					// empty, so a later content-type line in the same part can still decide. If a
					// line names both xml and json, JSON wins because it is checked last.
					if (partFormat.equals("") && line.toLowerCase().startsWith("content-type:")) {
						if(line.indexOf("atom") > 0 || line.indexOf("xml") > 0) {
							partFormat = "XML";
						}
						if(line.indexOf("json") > 0) {
							partFormat = "JSON";
						}
					}
				}
				
				
				// The text is cut at the first blank line but keeps one CRLF at the front;
				// isEmptyResponse treats a remainder made only of CR and LF as empty.
				if(part.contains("\r\n\r\n")) {
					part = part.substring(part.indexOf("\r\n\r\n") + 2);
					RequestOptions requestOptions = new RequestOptions(this.context);
					requestOptions.setFormat(partFormat);
					
					// An empty result means the part holds no recognised error under the standard
					// message and detail keys.
					String error = ErrorParser.parseError(part, partFormat, "", "", ConfigUtil.join(ErrorConstants.MESSAGE_KEYS), ConfigUtil.join(ErrorConstants.DETAIL_KEYS), null);
					// With continueonerror, each failed part becomes its own output row holding
					// error_message and the remaining parts are still processed; without it, the
					// first error ends the batch.
					if(!ConfigUtil.isNullOrEmpty(error) && continueOnError) {
						this.context.putString("error_message", error);
						context.commit();
					}
					else if(!ConfigUtil.isNullOrEmpty(error)) {
						throw ErrorFactory.create(error);
					}
					else if(this.isEmptyResponse(part)) {
						if (!ConfigUtil.isNullOrEmpty(id)) {
							// Each key segment of the entity id becomes a column. For example
							// "ID=5" stores column ID with value 5, and a segment without '=' is
							// stored under @id_.
							String[] idParts = ODataUtils.splitEntityId(id);
							for(String idPart : idParts) {
								int idx = idPart.indexOf('=');
								if(idx == -1) {
									this.context.putString("@id_", idPart);
								}
								else {
									this.context.putString(idPart.substring(0, idx), idPart.substring(idx + 1));
								}
							}
							context.commit();
						}
						else {
							this.context.putString("success", "true");
							context.commit();
						}
						
					}
					else {
						// A part with a body holds one entity, read as a singleton and passed
						// through the listener's normal row processing.
						requestOptions.singleton = true;
						requestOptions.read(part);
						requestOptions.process();
					}
				}
			}
		}
	}
	
	private boolean isEmptyResponse(String str) {		
		// Null, empty and CR/LF-only strings all count as empty; a single space does not.
		if(ConfigUtil.isNullOrEmpty(str)) {
			return true;
		}
		
		for(int i = 0; i < str.length(); i++) {
			if(str.charAt(i) != '\r' && str.charAt(i) != '\n') {
				return false;
			}
		}
		
		return true;
	}
	
	private String validateUrl(String url) throws DataSourceException {
		if(ConfigUtil.isNullOrEmpty(url) || (url.toLowerCase().indexOf("https://") == -1 && url.toLowerCase().indexOf("http://") == -1)) {
			throw ErrorFactory.create("The url must be a valid http or https url.");
		}
		else {
			return url;
		}
	}	
	
	/**
	 * Builds up the url, including the query parameters.
	 * 
	 * @param service The base url for odata service. This should not include any query parameters at all and should be specifically 'the root' for the odata service.
	 * @param querymode The type of url to construct (search, id, metadata, etc).
	 * @return the url
	 * @throws DataSourceException
	 */
	public String buildUrl(String service, String querymode) throws DataSourceException {
		// Mode decides the result: metadata gives root/$metadata; insert gives the customUrl or
		// root/entityset; search, id and entityhref give a query URL with OData options. For other
		// modes an empty string is returned after validation.
		service = validateUrl(service);
		
		String query = "";
		// In id and entityhref modes the given URL is an entity address, so no slash is added
		// before the query string.
		if(!service.endsWith("/") && !querymode.equals("id") && !querymode.equals("entityhref")) {
			service += "/";
		}
		if (querymode.equals("metadata")) {
			query = service + "$metadata";				
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
				query += "?" + this.context.getProperty("customurlparams"); 
			}
			
			
		}
		else if (querymode.equals("insert")) {
			
			// customUrl replaces the whole insert target; only customurlparams are still appended
			// to it.
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customUrl"))) {
				query = this.context.getProperty("customUrl");
			}
			else {
				query = service + ConfigUtil.urlEncode(this.context.getProperty("entityset"));
			}
			
			if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
				query += "?" + this.context.getProperty("customurlparams");
			}
			
		}
		else if(querymode.equals("search") || querymode.equals("id") || querymode.equals("entityhref")) {
			// A directurl short-circuits everything else: it is returned after validation, without
			// count, select, filter or any other option.
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("directurl"))) {
				query = this.context.getProperty("directurl");
				return validateUrl(query);
			}
			 
			String expandTokens = "";
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("expand"))) {
				expandTokens = this.context.getProperty("expand");
				// Strips the leading "Inline" and each ",Inline" marker. For example
				// "InlineCustomer,InlineItems" becomes "Customer,Items".
				if (expandTokens.startsWith("Inline")) {
					expandTokens = ConfigUtil.replaceAll(expandTokens.substring(6, expandTokens.length()), ",Inline", "" );
				}
			}
						
			// The count mode picks the query start for entity sets: COUNTONLY targets /$count,
			// INLINE_SINGLE_ROW asks for an inline count with $top=1, and INLINE uses $count=true
			// on 4.0+ or $inlinecount=allpages below that.
			CountOption countInlineEnum = ODataUtils.parseCountOption(this.context.getProperty("count"));

			// Id and entityhref URLs skip the entity set, count, select, filter and paging options
			// and only receive expand and the custom parts below.
			if (querymode.equals("id")) {
				query = service + "?";
			}
			else{
				if (querymode.equals("entityhref")) {
					query = service;
				}
				else {
					if (ConfigUtil.isNullOrEmpty(this.context.getProperty("entityset"))) {
						throw ErrorFactory.create("Either specify a directurl, or enter the entityset and url to the Odata services file.");
					}
					query = service + ConfigUtil.urlEncode(this.context.getProperty("entityset"));
				}

				if(countInlineEnum == CountOption.COUNTONLY) {
					query = query + "/$count" + "?";
				}
				else if(countInlineEnum == CountOption.INLINE_SINGLE_ROW){
					//Obtain a count with a single row for single row requests.
					query = query + "?$inlinecount=allpages&$top=1" + "&";
				}
				else if (countInlineEnum == CountOption.INLINE) {
					// Version 4 replaced $inlinecount with $count=true, while auto (-1) and older
					// versions keep $inlinecount.
					if (this.odataVersion >= 4.0) {
						query = query + "?$count=true" + "&";
					}
					else {
						query = query + "?$inlinecount=allpages" + "&";
					}
				}
				else {
					query = query + "?";
				}				
				
				// The $apply value is appended without URL encoding, unlike select, filter and the
				// paging options.
				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("apply"))) {
					query += "$apply=" + this.context.getProperty("apply") + "&";						
				}

				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("select"))) {
					// Spaces are removed from the select list before encoding. A list at least as
					// long as the limit (1000 unless configured, or -1 for no limit) is left out
					// entirely, so every property is returned.
					int selectMaxLength = this.getMaxSelectLength();
					if(selectMaxLength == -1 || this.context.getProperty("select").length() < selectMaxLength) {
						query += "$select=" + ConfigUtil.urlEncode(ConfigUtil.replaceAll(this.context.getProperty("select"), " ", "")) + "&";
					}
				}
				
				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("filter"))) {
					query += "$filter=" + ConfigUtil.urlEncode(this.context.getProperty("filter")) + "&";
				}
				
				// Ordering and paging are left out for count-only and single-row count requests,
				// because those responses must cover the whole set.
				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("orderby")) && countInlineEnum != CountOption.COUNTONLY && countInlineEnum != CountOption.INLINE_SINGLE_ROW) {
					query += "$orderby=" + ConfigUtil.urlEncode(this.context.getProperty("orderby")) + "&";
				}
				
				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("skip")) && countInlineEnum != CountOption.COUNTONLY && countInlineEnum != CountOption.INLINE_SINGLE_ROW) {
					query += "$skip=" + ConfigUtil.urlEncode(ConfigUtil.replaceAll(this.context.getProperty("skip"), " ", "")) + "&";
				}
				
				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("top")) && countInlineEnum != CountOption.COUNTONLY && countInlineEnum != CountOption.INLINE_SINGLE_ROW) {
					query += "$top=" + ConfigUtil.urlEncode(ConfigUtil.replaceAll(this.context.getProperty("top"), " ", "")) + "&";
				}							
			}	
			if(!ConfigUtil.isNullOrEmpty(expandTokens) && countInlineEnum != CountOption.COUNTONLY && countInlineEnum != CountOption.INLINE_SINGLE_ROW) {
				query += "$expand=" + ConfigUtil.urlEncode(expandTokens) + "&";
			}
			
			// A leading & is dropped because every option above already ends with &, so
			// "&$search=x" becomes "$search=x".
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customqueryoptions"))) {
				String customQueryOptions = this.context.getProperty("customqueryoptions");
				if(customQueryOptions.startsWith("&")) {
					customQueryOptions = customQueryOptions.substring(1);
				}
				query += customQueryOptions;
			}

			// In these modes customurlparams and skiptoken are appended directly with no
			// separator, so each must carry its own leading text such as "&".
			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("customurlparams"))) {
				query += this.context.getProperty("customurlparams"); 
			}

			if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("skiptoken"))) {
				query += this.context.getProperty("skiptoken"); 
			}
			
			// Every option is written with a trailing &, so the last one is trimmed; a bare
			// trailing ? is left in place.
			if (query.endsWith("&")) {
				query = query.substring(0,query.length() - 1);
			}			
		}
		return query;
	}
	
	private int getMaxSelectLength() throws DataSourceException {
		// The connection setting wins. The session's maxselectlength is consulted only when the
		// connection value comes back as 1000, either unset or exactly 1000.
		Connection2 connSettings = (Connection2)this.context.getObject("connection");
		
		int maxLength = ConfigUtil.parseInt(connSettings.getProperty("maxselectlength"), 1000);
		if (maxLength == 1000)
		{
			maxLength = ConfigUtil.parseInt(this.context.getProperty("maxselectlength"), maxLength);
		}
		return maxLength;
	}
	
	private void addDigestHeader(HttpRequest request, String url) throws DataSourceException {
		
		// The digest is only used when usesponlineauth is true and the URL contains /_api/; every
		// other request returns without touching the headers.
		if(!ConfigUtil.parseBoolean(this.context.getProperty("usesponlineauth"), false) || url.indexOf("/_api/") <= -1)
		{
			return;
		}
				
		Connection2 connSettings = (Connection2)this.context.getObject("connection");
		
		// The digest and its timestamps are stored on the shared connection settings, so requests
		// on the same connection reuse one digest until isDigestExpired says otherwise.
		String digest = connSettings.getProperty("_persist_digestheader");
		
		if(!ConfigUtil.isNullOrEmpty(digest) && !isDigestExpired(connSettings))
		{
			request.setHeader("X-RequestDigest", digest);
			return;
		}
		
		// The timestamp is recorded before the contextinfo call, so the expiry window is measured
		// from when the digest was requested.
		connSettings.setProperty("_persist_digestheader_timestamp", "" + System.currentTimeMillis());
		
		String siteUrl = url.substring(0, url.indexOf("/_api/") + 6);
		
		// The caller's request object is reused for the contextinfo call; sendRequest later sets
		// the real URL on it before the main request goes out.
		request.setUrl(siteUrl + "contextinfo");	
		
		HttpClient contextConnection = new HttpClient(request);
		String contextInfo= new HttpExecutor().readString(contextConnection);	
		
		XmlParser parser = new XmlParser();
		parser.setInput(contextInfo);
		// Value 1 under GetContextWebInformation is taken as the digest and value 0 as its
		// lifetime in seconds. A missing lifetime is stored as -1, which isDigestExpired treats as
		// never expiring.
		if(parser.hasPath("/GetContextWebInformation/FormDigestValue")) {
			parser.setXPath("/GetContextWebInformation");
			digest = parser.getValue(1);

			
			connSettings.setProperty("_persist_digestheader", digest);
			connSettings.setProperty("_persist_digestheader_expires", ConfigUtil.defaultIfEmpty(parser.getValue(0), "-1"));
		}
		
		// If the response lacked FormDigestValue, the previously cached digest, possibly empty, is
		// sent.
		request.setHeader("X-RequestDigest", digest);
	}
	
	private static boolean isDigestExpired(Connection2 connSettings) throws DataSourceException {
		// A missing or unparseable lifetime or timestamp becomes -1, which makes the digest count
		// as still valid.
		long expiresSeconds = ConfigUtil.parseLong(connSettings.getProperty("_persist_digestheader_expires"), -1L);
		
		long expires = expiresSeconds * 1000;
		
		long timestampMs = ConfigUtil.parseLong(connSettings.getProperty("_persist_digestheader_timestamp"), -1L);
		
		// Setting the lifetime to "0", as sendRequest does after a 403 digest error, passes this
		// check and then counts as expired, because 0 minus any elapsed time is under 10 seconds.
		if(expires < 0 || timestampMs < 0) {
			return false;
		}

		// For example, a 1800-second lifetime is 1,800,000 ms. The digest is renewed after
		// 1,620,000 ms have passed, which is 90 percent of the lifetime, and that comes before the
		// 10-second margin would apply.
		long elapsedSinceTimestamp = System.currentTimeMillis() - timestampMs;
		//Consider the digest expired after 90% of its valid time, or when less than 10 seconds remain.
		return elapsedSinceTimestamp > (expires * 0.90) || (expires - elapsedSinceTimestamp) < 10000;
	}
	
	/**
	 * Every request goes through here. In COUNTONLY mode the raw bytes are read, with
	 * continueOnErrorResponse the text is read, and otherwise the connection is sent and the
	 * listener consumes the response. Errors found by the listener's ErrorHolder are thrown after
	 * the connection closes.
	 */
	private QueryResult sendRequest(String query, String content, HttpRequest request, ResponseListener requestOptions, String httpMethod, boolean continueOnErrorResponse, String queryMode) throws DataSourceException {
		QueryResult result = new QueryResult();
		HttpClient conn = null;
		
		// The + to %20 rewrite only happens when a + appears after the first character, and it
		// replaces every + in the URL.
		if(ConfigUtil.parseBoolean(this.context.getProperty("usedotnetspaceescape"), false) && query.indexOf('+') > 0) {
			query = query.replace("+", "%20");
		}
		
		ErrorHolder errorHolder = null;
		// Atomic batch handling defaults to on and continueonerror defaults to off. Together they
		// decide whether a failed batch response is kept for parsing.
		boolean enableAtomicOperations = ConfigUtil.parseBoolean(this.context.getProperty("enableatomicbatchoperations"), true);
		boolean continueOnErrors = ConfigUtil.parseBoolean(this.context.getProperty("continueonerror"), false);
		try {
			//Only send a token when the token or oauthaccesstoken property is set.
			if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("token")) || !ConfigUtil.isNullOrEmpty(this.context.getProperty("oauthaccesstoken"))) {
				// Token settings are copied from the root into the connection row and refreshed
				// before the Authorization header is built, so a renewed token is the one used.
				ResponseRow settings = this.context.getConnection();
				ConfigUtil.copySettings(this.context.getRoot(), settings, false);
				
				TokenUtils.refreshToken(settings);
				
				TokenRequest tokenRequest = TokenRequest.create(settings);
				tokenRequest.setContext(this.context);
				
				// The authorization is built for POST first. For GET requests it is rebuilt for
				// GET and replaces that header, optionally with a lower-case "bearer" scheme.
				request.setAuthorization(TokenUtils.getAuthorization(tokenRequest, "POST", query));
				if (httpMethod.equals("GET")) {
					boolean useLowerCaseForBearerToken = ConfigUtil.parseBoolean(this.context.getProperty("UseLowerCaseForBearerToken"), false);
					String auth = TokenUtils.getAuthorization(tokenRequest, "GET", query);
					if (useLowerCaseForBearerToken && auth.startsWith("Bearer")) {
						auth = "b" + auth.substring(1);
					}
					request.setAuthorization(auth);
				}
			}
			
			// Set last, after any digest or token work, so the request targets the final query
			// URL.
			request.setUrl(query);
			
			result.connection = conn = new HttpClient(request);
			conn.setBody(content);
			// Without a listener, as in update, delete and batch, no ErrorHolder is created and
			// errors come only from the exceptions thrown by the connection.
			if(requestOptions != null) {
				if(ConfigUtil.parseBoolean(this.context.getProperty("addHeadersToOutput"), false)) {
					requestOptions.setIncludeHeaders(true);
					requestOptions.setConnection(conn);
					requestOptions.setUrl(query);
				}
				
				// The ErrorHolder collects an error found while the listener reads the body. It is
				// thrown after the finally block closes the connection, so successful-status
				// responses with error bodies still fail.
				errorHolder = new ErrorHolder(requestOptions, conn, this.context.getProperty("requireheader"));
				errorHolder.setCharset(this.charset);
			}

			// Count-only responses are read as raw bytes without decoding, so execute can strip a
			// leading BOM and decode the text itself.
			if(ODataUtils.parseCountOption(this.context.getProperty("count")) == CountOption.COUNTONLY) {
				//Count only returns the response as a byte array without any decoding.
				result.bytes = new HttpExecutor().readBytes(conn, httpMethod);
			}
			else if(continueOnErrorResponse){
				// On a read failure with atomic handling on and continueonerror off, the raw
				// response is kept in result.body before rethrowing. The catch below can then
				// return it so batch can report the individual part errors.
				HttpExecutor executor = new HttpExecutor();
				try {
					result.body = executor.readText(conn, httpMethod, this.context.getProperty("charset"));
				}
				catch(Exception ex) {
					//Keep the whole response, since errors can occur in each part of a batch response.
					if(enableAtomicOperations && !continueOnErrors) {
						result.body = executor.readLastResponse(this.context.getProperty("charset"));
					}
					throw ex;
				}

			}
			else {
				// The listener consumes the response as it is read, so nothing is stored in the
				// result here.
				conn.send(httpMethod);
			}
		}
		catch (DataSourceException ex) {
			// With no connection there is no status or response to inspect, so the original error
			// is rethrown as is.
			if (conn == null) throw ex; // failed before the request was sent
			DataSourceException error = ex;
			
			// For plain-text error responses the listener's parsed error message replaces the
			// exception message, while the error kind is kept: auth, not found, request, or a
			// connector service error with its code and category.
			if(conn != null && conn.getContentType() != null && conn.getContentType().contains("text/plain") && errorHolder != null && errorHolder.error != null) {
				//Replace the exception message with the error message from the response.
				
				String message = ConfigUtil.getMessage(errorHolder.error);				
				if (error instanceof ODataAuthException) {
					error = ExceptionUtils.replaceError(error, new ServiceException(262147, message));
				}
				else {
					if (ExceptionUtils.isAuthError(error)) {
						error = ExceptionUtils.replaceError(error, new ServiceException(ErrorCategory.OAUTH, message));
					}
					else if(ExceptionUtils.isNotFound(error)) {
						error = ExceptionUtils.replaceError(error, new ServiceException(message));
					}
					else if(ExceptionUtils.isRequestError(error)) {
						error = ExceptionUtils.replaceError(error, new ServiceException(message));
					}
					else if(error instanceof ConnectorServiceException) {
						ServiceException serviceException = ((ConnectorServiceException)error).getError();
						error = ExceptionUtils.replaceError(error, new ServiceException.Builder().code(serviceException.getCode()).category(serviceException.getCategory()).message(message).build());
					}
					else {
						error = new ConnectorServiceException(ServiceException.from(error).withMessage(message));
					}
				}
			}
			
			// Later checks use this possibly replaced message, while the keynotfoundmessage
			// matching further down reads the message of the error object itself.
			String message = ConfigUtil.getMessage(error);
			
			// In id mode a 404 means the entity URL did not resolve, so it is reported as not
			// found instead of as a general request failure.
			if (conn.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND && "id".equals(queryMode)) {
				throw ExceptionUtils.notFound(new ServiceException(0, message));
			}
			
			// A 401 is reported as an OAuth error only when the configured refresh header is
			// present and contains the configured value. Otherwise the error falls through to the
			// keynotfoundmessage check and is rethrown.
			if (!ConfigUtil.isNullOrEmpty(this.context.getProperty("refreshTokenHeaderName")) && !ConfigUtil.isNullOrEmpty(this.context.getProperty("refreshTokenHeaderValue")) && conn.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				String refreshTokenHeaderName = this.context.getProperty("refreshTokenHeaderName");
				String refreshTokenHeaderValue = this.context.getProperty("refreshTokenHeaderValue");
				String headerValue = ConfigUtil.asString(conn.getHeaders().get(refreshTokenHeaderName.toLowerCase()));
				if (ConfigUtil.contains(headerValue, refreshTokenHeaderValue, true)) {
					throw ExceptionWrapper.fromDetail(new ServiceException(ErrorCategory.OAUTH, message), error);
				}
			}
			else {
				// On a 429 with a configured wait header, the wait is converted to milliseconds
				// and attached to the error. A value that is zero, negative or unparseable
				// attaches no retry delay.
				if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("retryHeaderTimeToWaitName")) && conn.getStatusCode() == 429) {
					Hashtable headers = conn.getHeaders();
					String retryTimeHeaderName = this.context.getProperty("retryHeaderTimeToWaitName");
					ConnectorServiceException csex = ExceptionUtils.serviceError(new ServiceException(ErrorCategory.DATA_SOURCE, message), error);
					// For example, a header time 1500 ms after now gives a retry after 1500 ms.
					// The difference is cast to int before it is checked.
					if(ConfigUtil.equalsIgnoreCase(this.context.getProperty("retryHeaderTimeUnit"), "UnixMilliTimeStamp")) {
						long unixTimeStampMillis = ConfigUtil.parseLong(ConfigUtil.asString(headers.get(retryTimeHeaderName.toLowerCase())), 0L);
						int retryInterval = (int)(unixTimeStampMillis - TimestampValue.now().toMillis());
						if(retryInterval > 0) {
							ExceptionUtils.setRetryAfter(csex, retryInterval);
						}
					}
					else if(ConfigUtil.equalsIgnoreCase(this.context.getProperty("retryHeaderTimeUnit"), "UnixTimeStamp")) {
						// Seconds-based timestamps are compared with the current time in seconds
						// and scaled by 1000. A header 3 seconds ahead gives 3000 ms.
						long unixTimeStampSeconds = ConfigUtil.parseLong(ConfigUtil.asString(headers.get(retryTimeHeaderName.toLowerCase())), 0L);
						int retryInterval = (int)(unixTimeStampSeconds - TimestampValue.now().toSeconds());
						if(retryInterval > 0) {
							ExceptionUtils.setRetryAfter(csex, retryInterval * 1000);
						}
					}
					else {
						//Milliseconds (or unspecified).
						int retryInterval = ConfigUtil.parseInt(ConfigUtil.asString(headers.get(retryTimeHeaderName.toLowerCase())), 0);
						// A plain value is used as milliseconds when the unit is empty or
						// MilliSecond, and multiplied by 1000 for Second; any other unit name
						// attaches no delay.
						if(retryInterval > 0) {
							if(ConfigUtil.isNullOrEmpty(this.context.getProperty("retryHeaderTimeUnit")) || ConfigUtil.equalsIgnoreCase(this.context.getProperty("retryHeaderTimeUnit"), "MilliSecond")) {
								ExceptionUtils.setRetryAfter(csex, retryInterval);
							}
							else if(ConfigUtil.equalsIgnoreCase(this.context.getProperty("retryHeaderTimeUnit"), "Second")) {
								ExceptionUtils.setRetryAfter(csex, retryInterval * 1000);
							}
						}
					}
					
					throw csex;
				}
				// A 403 with this exact validation message means the cached request digest was
				// rejected. Its lifetime is set to 0 so that isDigestExpired makes the next call
				// fetch a new one.
				if(conn.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN && ConfigUtil.contains(ConfigUtil.getMessage(error), "The security validation for this page is invalid and might be corrupted.", true)) {
					ConnectorServiceException csex = ExceptionUtils.serviceError(new ServiceException(ErrorCategory.DATA_SOURCE, message), error);
					Connection2 connSettings = (Connection2)this.context.getObject("connection");
					connSettings.setProperty("_persist_digestheader_expires", "0");
					throw csex;
				}
				// These cases only apply when the full response text was being read, which is what
				// batch requests.
				if(continueOnErrorResponse) {
					// Status 0 means no HTTP status was received, and together with "timeout" in
					// the message it gets the timeout explanation.
					if(conn.getStatusCode() == 0 && ConfigUtil.contains(ConfigUtil.getMessage(error), "timeout", true)) {
						throw ExceptionUtils.replaceError(error, ErrorFactory.errorBuilder("The operation has Timed Out, try giving a higher value to the connection property Timeout or set it to 0 to wait indefinitely.").code(0x00040001).category(ErrorCategory.DATA_SOURCE).build());
					}
					// A batch failure with a multipart/mixed body returns the result instead of
					// throwing, so batch can parse the body kept earlier and report each part's
					// error.
					if(enableAtomicOperations && !continueOnErrors && ODataUtils.isBatchError(error) && !ConfigUtil.isNullOrEmpty(conn.getContentType()) && ConfigUtil.contains(conn.getContentType(), "multipart/mixed", true)) {
						return result;
					}
				}
			}
			
			// keynotfoundmessage can hold several values, and any one found in the message,
			// ignoring case, turns the error into a key-not-found error.
			for(int i=0;i < this.context.getPropertyCount("keynotfoundmessage");i++) {
				String keyNotFoundMessage = this.context.getPropertyAt("keynotfoundmessage", i);
				if(!ConfigUtil.isNullOrEmpty(keyNotFoundMessage) && ConfigUtil.contains(ConfigUtil.getMessage(error), keyNotFoundMessage, true)) {
					throw ExceptionUtils.keyNotFound(new ServiceException(ConfigUtil.getMessage(error)),error);
				}
			}

			//Rethrow the exception.
			throw error;
		}
		finally {
			// The connection is closed on every path, including the early batch return and before
			// the ErrorHolder's error is thrown.
			if (conn != null) conn.close();
		}
		
		//Throw an error found while reading the response.
		if (errorHolder != null) {
			if (errorHolder.error != null) {
				throw errorHolder.error;
			}
		}	
		return result;
	}
	
	private void setCharset(String charset) {
		// Empty values are ignored, so the charset stays at its previous value, utf-8 unless
		// changed.
		if (!ConfigUtil.isNullOrEmpty(charset)) {
			this.charset = charset;
		}
	}
	
	private String getLink(DatabaseSession session) throws DataSourceException {
		// Returns the link property, or an empty string when it has no value, so body builders
		// never receive null.
		if (!ConfigUtil.isNullOrEmpty(session.getProperty("link")))
			return session.getProperty("link");
		return "";
	}
	
	/**
	 * Adds the properties to the columns hashtable of column contexts.
	 *
	 * @throws DataSourceException
	 */
	protected void addProperties() throws DataSourceException {
		// The three property lists are parallel: index i of each describes one property, so their
		// lengths must match.
		int nameCount = this.context.getPropertyCount("propertyname");
		int valueCount = this.context.getPropertyCount("propertyvalue");
		int typeCount = this.context.getPropertyCount("propertytype");
		
		// The counts in the message are joined with no separator, so 2, 2 and 1 appear as "221".
		if (nameCount != valueCount || valueCount != typeCount)
			throw ErrorFactory.create("The number of property names, values, and types are not equal. " + nameCount + valueCount + typeCount);
		
		// One ColumnContext per property index. The text "null" becomes a real null only when
		// propertyisnull is true at the same index.
		for (int i = 0; i < nameCount; i++) {
			ColumnContext column = new ColumnContext();
			
			String name = this.context.getPropertyAt("propertyname", i);
			String type = this.context.getPropertyAt("propertytype", i);
			column.value = this.context.getPropertyAt("propertyvalue", i);
			// Without propertyisnull set to true, "null" is sent as the literal string.
			if (ConfigUtil.equalsIgnoreCase(column.value, "null") && ConfigUtil.parseBoolean(this.context.getPropertyAt("propertyisnull", i), false))
				column.value = null;
			this.addColumn(column, type, name, i);
		}
	}
	
	/**
	 * Recursively adds the column.
	 *
	 * @param column
	 *            the column
	 * @param colType
	 *            the type of the column
	 * @param colName
	 *            the name of the column
	 * @param index
	 *            the index of the property
	 * @throws DataSourceException
	 */
	private void addColumn(ColumnContext column, String colType, String colName, int index) throws DataSourceException {
		//Handle _COLLECTION_ types.
		if(colType.indexOf("#Collection(") == 0) {
			// "#Collection(" is 12 characters, so "#Collection(Edm.String)" yields the element
			// type "Edm.String". The column is marked as a collection before it is stored or
			// nested further.
			column.isCollection = true;
			colType = colType.substring(12, colType.length() - 1);
			// An element type containing '|' describes a nested path, so the same column is
			// processed again with the unwrapped type and keeps its collection flag.
			if (ConfigUtil.split(colType, true, '|').length != 1) {
				this.addColumn(column, colType, colName, index);
			}
			else {
				column.name = colName;
				column.type = colType;
				this.columns.put(column.name, column);	
			}
		}
		else if (colType.indexOf("Edm.") != 0 && colName.indexOf('.') > 0) {
			// Dotted names pair with '|'-separated types segment by segment. "Address.City" with
			// "NS.Address|Edm.String" creates or reuses an Address parent of type NS.Address and
			// stores City, typed Edm.String, among its children.
			String[] colTypes = ConfigUtil.split(colType, true, '|');
			String[] colNames = ConfigUtil.split(colName, true, '.');
			ColumnContext parent = null;
			// Only as many segments as both lists share are used. With a single type segment the
			// loop never runs, parent stays null, and nothing is added.
			int length = (colTypes.length < colNames.length ? colTypes.length : colNames.length);
			int i;

			for(i=0;i<(length - 1);i++) {
				String nameTok = colNames[i];
				//If the root object already exists as a ColumnContext, merge this one into it.
				if (parent == null && columns.containsKey(nameTok)) {//Get the parent column context.
					parent = columns.get(nameTok);
				}
				else if (parent == null) {
					parent = new ColumnContext();
					parent.name = nameTok;
					parent.type = colTypes[i]; 
					parent.children = new Hashtable<String, ColumnContext>(); //Create a new ColumnContext for the parent.
					columns.put(parent.name, parent);
				}
				else if(parent.children.containsKey(nameTok)) { //Parent already exists, lets reuse it.
					parent = parent.children.get(nameTok);
				}
				else { //Parent Context already exists but this particular child node has not been created, let's create it.
					ColumnContext newColumn = new ColumnContext();
					newColumn.name = nameTok;
					newColumn.type = colTypes[i];
					newColumn.children = new Hashtable<String, ColumnContext>();					 
					parent.children.put(newColumn.name, newColumn);
					parent = newColumn;
				}
			}

			// After the loop, i points at the leaf segment, whose type is read at the same index.
			if(!(parent == null)) {
				String colLeafType = colTypes[i];
				if (colLeafType.indexOf("Collection(") == 0) { //Get the actual type for _COLLECTION_ types, and mark the property as a collection.
					// "Collection(" is 11 characters. "Collection(Edm.String)" becomes
					// "Edm.String", and a missing closing parenthesis is tolerated.
					colLeafType = colLeafType.substring(11, colLeafType.endsWith(")") ? colLeafType.length() - 1 : colLeafType.length()); //Drop a trailing ) if present.
					column.isCollection = true;
				}
				column.name = colNames[i];
				// A leaf type with a prefix before Edm. is cut to the Edm. part, so "X.Edm.Int32"
				// becomes "Edm.Int32".
				if (colLeafType.indexOf("Edm.") > -1) {
					column.type = colLeafType.substring(colLeafType.indexOf("Edm."));
				}
				else {
					column.type = colLeafType;
				}
				parent.children.put(column.name, column);
			}
		}
		else if (colType.indexOf("Edm.") != 0 && colType.indexOf("Edm.") > -1) {
			// Type-cast columns are recognised by an Edm. part after a prefix; the text before
			// ".Edm." becomes the cast type, for example "NS.Derived.Edm.String" gives
			// "NS.Derived".
			if(this.format.equals("JSON")) {
				column.value = this.context.getPropertyAt("propertyvalue", index);
			}

			column.name = colName;
			column.type = colType.substring(0,colType.indexOf(".Edm."));
			column.isTypeCast = true;
			this.columns.put(column.name, column);
		}
		else {
			// Plain properties are stored under the name and type read directly from the property
			// lists at this index.
			column.name = this.context.getPropertyAt("propertyname", index);
			column.type = this.context.getPropertyAt("propertytype", index);
			this.columns.put(column.name, column);			
		}
	}
	
	private void appendAcceptHeader(HttpRequest request) throws DataSourceException {
		// appendAcceptHeader defaults to true. Setting it to false leaves the accept header to the
		// HttpRequest defaults, and an empty format adds nothing.
		if(ConfigUtil.parseBoolean(this.context.getProperty("appendAcceptHeader"), true)) {
			if(ConfigUtil.equalsIgnoreCase(this.format, "ATOM") || ConfigUtil.equalsIgnoreCase(this.format, "XML")) {
				request.setAccept("application/atom+xml,application/atomsvc+xml,application/xml");
			}
			else if(ConfigUtil.equalsIgnoreCase(this.format, "JSON")) {
				request.setAccept("application/json");
			}
		}
	}
	
	private void setVersionHeaders(HttpRequest request) throws DataSourceException {
		// 4.0 and above sends OData-MaxVersion. From 2.0 up to 4.0 the older Max and
		// MinDataServiceVersion pair is sent, and below 2.0, including auto at -1, no version
		// header is sent.
		if(this.odataVersion >= 4.0) {
			request.setHeader("OData-MaxVersion", "4.0");
		}
		else if(this.odataVersion >= 2.0 && this.odataVersion < 4.0) {
			request.setHeader("MaxDataServiceVersion", this.getVersionString(this.odataVersion));
			request.setHeader("MinDataServiceVersion", this.getVersionString(this.odataVersion));
		}
	}
	
	/**
	 * Gets the version string.
	 *
	 * @param serviceVersion
	 *            the service version
	 * @return the version string
	 */
	public String getVersionString(double serviceVersion) {
		// Only the 4.0 check reads serviceVersion; the other ranges read the odataVersion field.
		// With the field at 2.5 the result is "2.0", and at the auto value -1 it is "auto".
		String version = "4.0";
		if (serviceVersion >= 4.0) {
			version = "4.0";
		}
		else if(this.odataVersion >= 3.0 && this.odataVersion < 4.0) {
			version = "3.0";
		}
		else if(this.odataVersion >= 2.0 && this.odataVersion < 3.0) {
			version = "2.0";
		}
		else if (this.odataVersion >= 1.0) {
			version = "1.0";
		}
		else {
			version = "auto";
		}
		return version;
	}
	
	/**
	 * Sets the version.
	 *
	 * @param odataVersion
	 *            the version to set
	 * @throws DataSourceException 
	 */
	public void setVersion(String odataVersion) throws DataSourceException {
		if (!ConfigUtil.isNullOrEmpty(odataVersion)) {
			// Parameters after a semicolon are dropped, so "3.0;NetFx" becomes "3.0"; a semicolon
			// at the start is left in place.
			if (odataVersion.indexOf(';') > 0) {
				odataVersion = odataVersion.substring(0, odataVersion.indexOf(';'));
			}
			
			// "auto" in any letter case stores -1, which the header, count and body format logic
			// treat as below every real version.
			if (odataVersion.equalsIgnoreCase("auto") ) {
				this.odataVersion = -1;
			}
			else {
				// An unparseable value falls back to 3.0 rather than auto.
				this.odataVersion = ConfigUtil.parseDouble(odataVersion, 3.0);
			}
			this.log(5, "Detected ODataVersion set to: " + (this.odataVersion == -1 ? "Auto" : "" + this.odataVersion));
		}
	}

	/**
	 * Sets the format.
	 *
	 * @param odataFormat
	 *            the format to set
	 * @throws DataSourceException 
	 */
	public void setFormat(String odataFormat) throws DataSourceException {
		// JSON and XML are stored with the caller's letter case; ATOM is stored as XML, and any
		// other value leaves the current format unchanged.
		if(ConfigUtil.equalsIgnoreCase(odataFormat, "JSON") || ConfigUtil.equalsIgnoreCase(odataFormat, "XML")) {
			this.format = odataFormat;
		}
		else if (ConfigUtil.equalsIgnoreCase(odataFormat, "ATOM")) {
			this.format = "XML";
		}
	}
	
	/**
	 * Logs the message to the log file according to the logging level.
	 * 
	 * @param level The logging level.
	 * @param msg The message to log.
	 * @throws DataSourceException 
	 */
	protected void log(int level, String msg) throws DataSourceException {
		this.log(level, msg, LogCategories.DEFAULT);
	}
	
	/**
	 * Logs the message to the log file according to the logging level and message type specified.
	 * 
	 * @param level The logging level.
	 * @param msg The message to log.
	 * @param type The type of log message to log.
	 * @throws DataSourceException 
	 */
	protected void log(int level, String msg, LogCategory type) throws DataSourceException {
		// A message is written only when both logfile and verbosity are set and the verbosity is
		// at least the message level. The logger receives the verbosity setting, not the message
		// level.
		if(!ConfigUtil.isNullOrEmpty(this.context.getProperty("logfile")) && !ConfigUtil.isNullOrEmpty(this.context.getProperty("verbosity")) && ConfigUtil.parseInt(this.context.getProperty("verbosity"), 1) >= level) {
			//Log the message.
			((Logger2)this.context.getObject("logger")).log(ConfigUtil.parseInt(this.context.getProperty("verbosity"), 1), type, msg);
		}
	}
	
	private boolean isValidWriteStatus(HttpClient conn) throws DataSourceException {
		String validStatusCodes = this.context.getProperty("validwritestatuscodes");
		// With no codes configured, every write response that did not already throw is accepted.
		if(ConfigUtil.isNullOrEmpty(validStatusCodes)) {
			//No status codes configured: accept any response.
			return true;
		}
		
		String responseCode = "" + conn.getStatusCode();
		
		// The list is split on commas. Each entry is either an exact code such as "204" or an
		// inclusive range such as "200-299".
		String[] ranges = ConfigUtil.split(validStatusCodes, true, ",", true);
		
		//Attempt an exact match, or a range such as 200-299.
		for(String range : ranges) {
			int dash = range.indexOf('-');
			// A range needs its dash after at least one character. The fallback bounds, MAX_VALUE
			// for the low end and -1 for the high end, cannot bracket any status, so an entry
			// whose bound fails to parse never matches.
			if (responseCode.equals(range) || dash > 0 && ConfigUtil.parseInt(range.substring(0, dash), Integer.MAX_VALUE) <= conn.getStatusCode()
					&& conn.getStatusCode() <= ConfigUtil.parseInt(range.substring(dash + 1), -1)) {
				return true;
			}
		}
		
		return false;
	}
}
