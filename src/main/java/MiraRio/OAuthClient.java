/*
 * Implements an OAuth 1.0 and 2.0 client that builds authorization URLs, requests and polls for
 * tokens over HTTP, and produces Authorization header or query values for later calls. One
 * `parameters` list holds both outgoing request parameters and the fields parsed from the last
 * response. The token methods add protocol parameters to that list, send through `sendRequest`,
 * and then `handleResponse` replaces the list with response fields and copies any token and token
 * secret into `token` and `tokenSecret`. Settings come either from a database session or from an
 * `HttpRequest` passed to the constructor. The injected request is reused for every call; without
 * one, `getConnection` builds a new request from the session settings.
 */
package MiraRio;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OAuthClient
{
	/**
	 * Name of a parameter that `getAuthorizationUrl` treats as a rename, not as a value to send:
	 * its value becomes the query name used for the redirect URI, and the parameter is then
	 * removed from the list.
	 */
	public static String callbackUrlKey = "CallbackUrlKey";

	private String redirectUri;
	private String clientId;
	private String clientSecret;
	private boolean sendClientCredentials;
	private String tokenParam;
	private boolean sendRedirectUri;
	/**
	 * Mixed list of `OAuthParameter` entries: request parameters go into outgoing messages, and
	 * response entries are created with a false request flag by `handleResponse`. Filters on
	 * `isRequestParameter` keep the two kinds apart.
	 */
	private Vector parameters;
	/**
	 * 0 = HMAC-SHA1, 1 = RSA-SHA1, 2 = PLAINTEXT, 3 = HMAC-SHA256, as mapped by
	 * `getSignatureMethod`; any other value makes that getter throw.
	 */
	private int signatureMethod;
	private String token;
	private String tokenSecret;
	private String extraParameter;
	/**
	 * 1 selects OAuth 1.0 signing and percent encoding, and 2 selects OAuth 2.0 form encoding;
	 * `setOauthVersion` only ever stores these two values.
	 */
	private int oauthVersion;
	private boolean jwtBearer;
	private boolean useAssertion;
	/**
	 * 0 puts the credentials in an Authorization header value and 1 appends them to the URL query;
	 * `getAuthorizationHeader` ignores other values for version 2.
	 */
	private int tokenLocation;
	/**
	 * Grant codes set by `setGrantType`: 0 code, 1 password, 2 implicit, 3 client credentials, 4
	 * refresh, 5 web_server, 6 SAML 1.1 bearer, 7 SAML 2 bearer.
	 */
	private int grantType;
	private String codeChallenge;
	private String codeVerifier;
	private String codeChallengeMethod;
	private JsonParser jsonParser;
	private XmlParser xmlParser;
	/**
	 * 0 yields a Bearer header, and -1 (set by `setAuthScheme`) yields the custom `authScheme`
	 * prefix; with 1, `getAuthorizationHeader` returns an empty value for version 2.
	 */
	private int authType;
	private String authScheme;
	private String assertion;
	private boolean grantTypeEnabled;
	private byte[] rsaKey;
	private String keyStoreFile;
	private String keyStoreAlias;
	private String keyStorePassword;
	private String keyStoreKeyPassword;
	/**
	 * Null when the client was built from an `HttpRequest`, so every setting writer returns early
	 * in that case.
	 */
	private ResponseRow settings;
	/**
	 * Used in two places: it is part of the version 1 signature base string when the content type
	 * is form-urlencoded, and it is sent as the body by `requestAccessToken`.
	 */
	private String requestBody;
	private String requestContentType;
	private String lastResponse;
	private String lastResponseInfo;
	/**
	 * When set, `getConnection` returns this same request object on every call, so masks and
	 * headers accumulate on it across calls.
	 */
	private HttpRequest connection;
	private Logger2 logger;
	private ApiCallLimiter apiCallLimiter;
	private boolean verbose;
	private int timeoutSeconds;

	/**
	 * Takes its settings from the session connection and copies root settings onto them. The
	 * logger and call limiter are pulled from the session's object store. With a null session,
	 * `settings` stays null, and `getConnection` then has neither a connection nor settings to
	 * work from.
	 */
	public OAuthClient(DatabaseSession session) throws DataSourceException
	{
		this.parameters = new Vector();
		this.signatureMethod = 0;
		this.oauthVersion = 1;
		this.jwtBearer = false;
		this.useAssertion = false;
		this.tokenLocation = 0;
		this.grantType = 0;
		this.codeChallengeMethod = "S256";
		this.jsonParser = new JsonParser();
		this.xmlParser = new XmlParser();
		this.authType = 0;
		this.grantTypeEnabled = true;
		this.timeoutSeconds = 120;

		if (session != null)
		{
			this.settings = session.getConnection();
			// Copies root settings onto the connection row before the logger is read, so later
			// `setSetting` calls write into this combined row.
			ConfigUtil.copySettings(session.getRoot(), this.settings, false);

			this.logger = (Logger2)session.getObject("logger");
			this.apiCallLimiter = (ApiCallLimiter)session.getObject("apicalllimiter");
		}

		// `reset` runs after the field defaults and sets several of them a second time, clearing
		// ids, secrets, tokens and the parameter list.
		reset();
	}

	/**
	 * Binds the client to an existing request and has no settings row, so `setSetting`,
	 * `setLogFile`, `setVerbosity` and `setHideRequestFromLogFile` do nothing.
	 */
	public OAuthClient(HttpRequest request) throws DataSourceException
	{
		this.parameters = new Vector();
		this.signatureMethod = 0;
		this.oauthVersion = 1;
		this.jwtBearer = false;
		this.useAssertion = false;
		this.tokenLocation = 0;
		this.grantType = 0;
		this.codeChallengeMethod = "S256";
		this.jsonParser = new JsonParser();
		this.xmlParser = new XmlParser();
		this.authType = 0;
		this.grantTypeEnabled = true;
		this.timeoutSeconds = 120;

		this.connection = request;

		reset();
		// The logger is read from the request after `reset`; `reset` does not touch it.
		this.logger = request.getLogger();
	}

	/**
	 * Silently ignored when the client has no settings row, which is the case for the
	 * `HttpRequest` constructor.
	 */
	public void setSetting(String propertyID, String value) throws DataSourceException
	{
		if (this.settings == null)
		{
			return;
		}

		this.settings.set(propertyID, value);
	}

	public String getClientId()
	{
		return this.clientId;
	}

	public void setClientId(String value)
	{
		this.clientId = value;
	}

	public String getClientSecret()
	{
		return this.clientSecret;
	}

	public void setClientSecret(String value)
	{
		this.clientSecret = value;
	}

	public Vector getParameters()
	{
		return this.parameters;
	}

	public int getParameterCount()
	{
		return this.parameters.size();
	}

	public String getParameterName(int i)
	{
		return ((OAuthParameter)this.parameters.get(i)).getName();
	}

	public String getParameterValue(int i)
	{
		return ((OAuthParameter)this.parameters.get(i)).getValue();
	}

	public String getLastResponse()
	{
		return this.lastResponse;
	}

	public String getLastResponseInfo()
	{
		return this.lastResponseInfo;
	}

	/**
	 * Maps the numeric method to its OAuth name. Because `buildAuthorizationHeader` calls this, an
	 * out-of-range method fails when signing begins and not when it is set.
	 */
	public String getSignatureMethod() throws DataSourceException
	{
		String effectiveSignatureMethod;
		switch (this.signatureMethod)
		{
			case 0:
				effectiveSignatureMethod = "HMAC-SHA1";
				break;
			case 1:
				effectiveSignatureMethod = "RSA-SHA1";
				break;
			case 2:
				effectiveSignatureMethod = "PLAINTEXT";
				break;
			case 3:
				effectiveSignatureMethod = "HMAC-SHA256";
				break;
			default:
				throw OAuthErrors.invalidSetting("Unknown signature method.");
		}

		return effectiveSignatureMethod;
	}

	public void setSignatureMethod(int value)
	{
		this.signatureMethod = value;
	}

	public byte[] getRsaKey()
	{
		return this.rsaKey;
	}

	public void setRsaKey(byte[] value)
	{
		this.rsaKey = value;
	}

	public String getKeyStoreFile()
	{
		return this.keyStoreFile;
	}

	public void setKeyStoreFile(String value)
	{
		this.keyStoreFile = value;
	}

	public String getKeyStoreAlias()
	{
		return this.keyStoreAlias;
	}

	public void setKeyStoreAlias(String value)
	{
		this.keyStoreAlias = value;
	}

	public String getKeyStorePassword()
	{
		return this.keyStorePassword;
	}

	public void setKeyStorePassword(String value)
	{
		this.keyStorePassword = value;
	}

	public String getKeyStoreKeyPassword()
	{
		return this.keyStoreKeyPassword;
	}

	public void setKeyStoreKeyPassword(String value)
	{
		this.keyStoreKeyPassword = value;
	}

	public String getToken()
	{
		return this.token;
	}

	public void setToken(String value)
	{
		this.token = value;
	}

	public String getTokenSecret()
	{
		return this.tokenSecret;
	}

	public void setTokenSecret(String value)
	{
		this.tokenSecret = value;
	}

	/**
	 * A null value leaves both the scheme and `authType` unchanged. Any other value switches
	 * version 2 headers from "Bearer" to this scheme.
	 */
	public void setAuthScheme(String value)
	{
		if (value == null)
		{
			return;
		}

		this.authScheme = value;
		this.authType = -1;
	}

	public String getOauthVersion()
	{
		return this.oauthVersion == 1 ? "1.0" : "2.0";
	}

	/**
	 * Only the first character is checked: "1.0a" gives version 1, while "2", "2.0" or "" give
	 * version 2.
	 */
	public void setOauthVersion(String value)
	{
		this.oauthVersion = value.startsWith("1") ? 1 : 2;
	}

	public void setJwtBearer(boolean value)
	{
		this.jwtBearer = value;
	}

	public void setUseAssertion(boolean value)
	{
		this.useAssertion = value;
	}

	public void setExtraParameter(String value)
	{
		this.extraParameter = value;
	}

	public void setCodeVerifier(String value)
	{
		this.codeVerifier = value;
	}

	public void setCodeChallenge(String value)
	{
		this.codeChallenge = value;
	}

	public void setCodeChallengeMethod(String method)
	{
		this.codeChallengeMethod = method;
	}

	public void setRedirectUri(String value)
	{
		this.redirectUri = value;
	}

	/**
	 * Matching ignores case. A string that matches no known name leaves the previous grant code in
	 * place, so "Refresh" selects 4 but "refresh_token" changes nothing.
	 */
	public void setGrantType(String grantType)
	{
		String norm = grantType.toLowerCase();

		if (norm.equals("code"))
		{
			this.grantType = 0;
		}
		else
		{
			if (norm.equals("implicit"))
			{
				this.grantType = 2;
			}
			else
			{
				if (norm.equals("password"))
				{
					this.grantType = 1;
				}
				else
				{
					if (norm.equals("client"))
					{
						this.grantType = 3;
					}
					else
					{
						if (norm.equals("refresh"))
						{
							this.grantType = 4;
						}
						else
						{
							if (norm.equals("web_server"))
							{
								this.grantType = 5;
							}
							else
							{
								if (norm.equals("saml_1"))
								{
									this.grantType = 6;
								}
								else
								{
									if (norm.equals("saml_2"))
									{
										this.grantType = 7;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void setAssertion(String value)
	{
		this.assertion = value;
	}

	public boolean isGrantTypeEnabled()
	{
		return this.grantTypeEnabled;
	}

	public void setGrantTypeEnabled(boolean value)
	{
		this.grantTypeEnabled = value;
	}

	/**
	 * Failures while writing the setting are swallowed, so a rejected log file name gives no
	 * error. The same holds for the verbosity and hide-request setters below.
	 */
	public void setLogFile(String value)
	{
		if (this.settings == null)
		{
			return;
		}

		try
		{
			this.settings.set("logfile", value);
		}
		catch (Exception ignored)
		{
		}
	}

	public void setVerbosity(String value)
	{
		if (this.settings == null)
		{
			return;
		}

		try
		{
			this.settings.set("verbosity", value);
		}
		catch (Exception ignored)
		{
		}
	}

	public void setHideRequestFromLogFile(Boolean bool)
	{
		if (this.settings == null)
		{
			return;
		}

		try
		{
			this.settings.set("hiderequestfromlogfile", bool.booleanValue() ? "true" : "false");
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Truncates to whole Unix seconds; this value is used as `oauth_timestamp`.
	 */
	public long currentTimeSeconds()
	{
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Exposes the same base string that HMAC signing uses, built from the current parameters, body
	 * and content type.
	 */
	public String getSignatureBaseString(String httpMethod, String url) throws DataSourceException
	{
		return buildSignatureBaseString(httpMethod, url);
	}

	/**
	 * Does not clear `requestBody`, `requestContentType`, the code challenge fields or the flags;
	 * those keep their values.
	 */
	private void reset()
	{
		this.redirectUri = "";
		this.clientId = "";
		this.clientSecret = "";
		this.parameters.clear();
		this.signatureMethod = 0;
		this.token = "";
		this.tokenSecret = "";
		this.oauthVersion = 1;
		this.tokenLocation = 0;
		this.grantType = 0;
		this.authType = 0;
	}

	/**
	 * Compares names case-insensitively and returns the first match of the requested kind.
	 * Response entries are never matched when `inRequest` is true.
	 */
	private int findParameterIndex(String name, boolean inRequest)
	{
		String lcaseName = name.toLowerCase();

		for (int i = 0; i < this.parameters.size(); ++i)
		{
			OAuthParameter p = (OAuthParameter)this.parameters.get(i);

			if (p.isRequestParameter() == inRequest && p.getName().equalsIgnoreCase(lcaseName))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Adds nothing when a request parameter of that name already exists or when the value is null
	 * or empty. This lets caller-set values win over defaults and keeps empty fields out of every
	 * message.
	 */
	private void addDefaultParameter(String name, String value)
	{
		if (findParameterIndex(name, true) >= 0)
		{
			return;
		}

		if (ConfigUtil.isNullOrEmpty(value))
		{
			return;
		}

		this.parameters.add(new OAuthParameter(name, value));
	}

	/**
	 * Bubble sort that orders "name=value" strings by name, then by value when names are equal,
	 * both by `String.compareTo`. For example, "b=1", "a=2", "a=1" ends as "a=1", "a=2", "b=1".
	 */
	private void sortParameters(Vector params)
	{
		int count = params.size();

		for (int i = 0; i < count; ++i)
		{
			for (int j = count - 1; j > i; --j)
			{
				String pair1 = (String)params.get(j - 1);
				String pair2 = (String)params.get(j);
				int delim1 = pair1.indexOf('=');
				String name1;
				String value1;

				if (delim1 != -1)
				{
					name1 = pair1.substring(0, delim1);
					value1 = pair1.substring(delim1 + 1);
				}
				else
				{
					name1 = pair1;
					value1 = "";
				}

				int delim2 = pair2.indexOf('=');

				String name2;
				String value2;

				if (delim2 != -1)
				{
					name2 = pair2.substring(0, delim2);
					value2 = pair2.substring(delim2 + 1);
				}
				else
				{
					name2 = pair2;
					value2 = "";
				}

				if (delim1 == -1)
				{
					params.setElementAt(pair1 + "=", j - 1);
				}

				if (delim2 == -1)
				{
					params.setElementAt(pair2 + "=", j);
				}

				if (!name1.equals(name2))
				{
					boolean replace = name1.compareTo(name2) > 0;

					if (replace)
					{
						params.setElementAt(pair2, j - 1);
						params.setElementAt(pair1, j);
					}
				}
				else
				{
					boolean replace = value1.compareTo(value2) > 0;

					if (replace)
					{
						params.setElementAt(pair2, j - 1);
						params.setElementAt(pair1, j);
					}
				}
			}
		}
	}

	/**
	 * Appends the pieces of `in`, split on `separator`, to `outParam`; adds nothing when the split
	 * returns null.
	 */
	private void splitParameters(String in, String separator, Vector outParam)
	{
		String[] arr = ConfigUtil.split(in, separator);

		if (arr == null)
		{
			return;
		}

		for (int i = 0; i < arr.length; ++i)
		{
			outParam.add(arr[i]);
		}
	}

	private String buildSignatureBaseString(String httpMethod, String url) throws DataSourceException
	{
		StringBuffer buffer = new StringBuffer();

		// Append the HTTP method in uppercase format.
		buffer.append(httpMethod.toUpperCase());
		buffer.append('&');

		// Find url positions
		int start = url.indexOf("://");

		// A URL without a scheme is treated as http, and `start` points at the "://" of the added
		// prefix.
		if (start < 0)
		{
			url = "http://" + url;
			start = 4;
		}

		int end = start + 3;

		String protocol = url.substring(0, end).toLowerCase();

		if (!protocol.equals("http://") && !protocol.equals("https://"))
		{
			throw OAuthErrors.invalidArgument("Invalid URL.");
		}

		buffer.append(encodeParameter(protocol, this.oauthVersion));
		url = url.substring(end);
		// Find the end of the host part.
		end = url.indexOf('/');

		if (end < 0)
		{
			end = url.indexOf('?');
		}

		if (end < 0)
		{
			end = url.length();
		}
		// Append the host in lowercase format, without a default port.
		String host = url.substring(0, end).toLowerCase();

		if (host.length() <= 0)
		{
			throw OAuthErrors.invalidArgument("Invalid URL.");
		}

		String path = end < url.length() ? url.substring(end) : "";
		start = host.indexOf(':');

		if (start > 0)
		{
			if (protocol.equals("http://") && host.substring(start + 1).equals("80") || protocol.equals("https://") && host.substring(start + 1).equals("443"))
			{
				host = host.substring(0, start);
			}
		}

		buffer.append(encodeParameter(host, this.oauthVersion));
		// Append the path without the query string.
		String query = "";

		if (path.length() > 0)
		{
			end = path.indexOf('?');

			if (end < 0)
			{
				buffer.append(encodeParameter(path, this.oauthVersion));
			}
			else
			{
				buffer.append(encodeParameter(path.substring(0, end), this.oauthVersion));
				query = path.substring(end + 1);
			}
		}

		buffer.append('&');
		/*
		 * Temp list of parameters in the form name=value, kept as whole strings so they can be sorted.
		 */
		Vector pairs = new Vector();

		// Append parameters.
		for (int i = 0; i < this.parameters.size(); ++i)
		{
			OAuthParameter param = (OAuthParameter)this.parameters.get(i);

			// Only request parameters are signed, and "realm" is left out of the base string.
			if (!param.isRequestParameter() || param.getName().equals("realm"))
			{
				continue;
			}

			String pair = encodeParameter(param.getName(), this.oauthVersion) + "=" + encodeParameter(param.getValue(), this.oauthVersion);
			pairs.add(pair);
		}

		/*
		 * If we have a form set and it's a form-urlencoded request, we need to add it to the query string for the
		 * signature.
		 */
		if (!ConfigUtil.isNullOrEmpty(this.requestBody) && !ConfigUtil.isNullOrEmpty(this.requestContentType) && this.requestContentType.toLowerCase().equals("application/x-www-form-urlencoded"))
		{
			// Joins the form body onto the URL query with '&' so that body fields are sorted and
			// signed exactly like query fields; bodies of any other content type are not signed.
			if (query.length() > 0)
			{
				query += "&";
			}

			query += this.requestBody;
		}

		// Now split the query string into parameters and append them.
		if (query.length() > 0)
		{
			// Query and body pairs are taken as already encoded and are not encoded again here. A
			// piece with no '=' becomes "name=" with an empty value.
			Vector queryPairs = new Vector();

			splitParameters(query, "&", queryPairs);
			Vector nameAndValue = new Vector();

			for (int i = 0; i < queryPairs.size(); ++i)
			{
				nameAndValue.clear();
				splitParameters((String)queryPairs.get(i), "=", nameAndValue);

				if (nameAndValue.size() < 1)
				{
					continue;
				}

				pairs.add((String)nameAndValue.get(0) + "=" + (nameAndValue.size() < 2 ? "" : (String)nameAndValue.get(1)));
			}
		}

		// Now build the properly sorted and encoded list of name=value pairs.
		if (pairs.size() > 0)
		{
			StringBuffer joined = new StringBuffer();

			// Sort the parameters in alphabetical order using the ascii value
			// for comparison.
			sortParameters(pairs);

			for (int i = 0; i < pairs.size(); ++i)
			{
				String pair = (String)pairs.get(i);
				// Replaces '+' with "%20" in each joined pair before the whole list is encoded
				// once more as the third component.
				joined.append(ConfigUtil.replaceAll(pair, "+", "%20"));

				if (i != pairs.size() - 1)
				{
					joined.append('&');
				}
			}

			buffer.append(encodeParameter(joined.toString(), this.oauthVersion));
		}

		return buffer.toString();
	}

	/**
	 * Adds the oauth_* parameters and a signature, formats every request parameter for the chosen
	 * location, and then removes what it added. As a result, repeated calls get a fresh nonce and
	 * timestamp each time.
	 */
	private String buildAuthorizationHeader(String httpMethod, String url, int location) throws DataSourceException
	{
		// The oauth_ parameters added here are for this request only: the list is cut back to its size before them.
		int requestParameters = this.parameters.size();
		// Each default is skipped if a request parameter with the same name already exists. For
		// example, a value set through `setParameter("oauth_timestamp", ...)` is kept, and an
		// empty token produces no `oauth_token` at all.
		addDefaultParameter("oauth_token", this.token);
		addDefaultParameter("oauth_version", this.getOauthVersion());
		addDefaultParameter("oauth_signature_method", this.getSignatureMethod());
		addDefaultParameter("oauth_consumer_key", this.getClientId());
		addDefaultParameter("oauth_timestamp", "" + currentTimeSeconds());
		addDefaultParameter("oauth_nonce", ConfigUtil.createNonce());

		// Plus signs in the token secret are protected before decoding.
		String secret = ConfigUtil.urlDecode(this.getTokenSecret().replace("+", "%2B"));
		// '+' was turned into "%2B" before decoding so it survives as a literal plus; the decoded
		// secret is then encoded again. The HMAC and PLAINTEXT key is clientSecret + "&" + that
		// encoded secret.
		secret = ConfigUtil.urlEncode(secret, true);

		// PLAINTEXT sends the key itself as the signature and never builds a base string.
		if (this.signatureMethod == 2)
		{
			addDefaultParameter("oauth_signature", this.getClientSecret() + "&" + secret);
		}
		else
		{
			byte[] baseString = ConfigUtil.toBytes(buildSignatureBaseString(httpMethod, url));

			// The signature is HMAC over the base string bytes, sent base64 encoded; the SHA-256
			// branch below differs only in its digest.
			if (this.signatureMethod == 0)
			{
				byte[] keyBuf = ConfigUtil.toBytes(this.getClientSecret() + "&" + secret);
				byte[] signature;

				try
				{
					signature = HmacUtil.compute(MessageDigest.getInstance("SHA1"), HmacUtil.prepareKey(MessageDigest.getInstance("SHA1"), keyBuf), baseString);
					addDefaultParameter("oauth_signature", ConfigUtil.base64Encode(signature));
				}
				catch (Exception e)
				{
					throw ExceptionWrapper.fromDetail(OAuthErrors.error("Cryptographic packages not available, unable to compute HMAC.").build(), e);
				}
			}
			else if (this.signatureMethod == 3)
			{
				byte[] keyBuf = ConfigUtil.toBytes(this.getClientSecret() + "&" + secret);
				byte[] signature = null;

				try
				{
					signature = HmacUtil.compute(MessageDigest.getInstance("SHA-256"), HmacUtil.prepareKey(MessageDigest.getInstance("SHA-256"), keyBuf), baseString);
					addDefaultParameter("oauth_signature", ConfigUtil.base64Encode(signature));
				}
				catch (Exception e)
				{
					throw ExceptionWrapper.fromDetail(OAuthErrors.error("Cryptographic packages not available, unable to compute HMAC.").build(), e);
				}
			}
			else if (this.signatureMethod == 1)
			{
				// The RSA signature is computed from the keystore file, alias and passwords, and
				// the signature bytes are stored through `setRsaKey` before being base64 encoded
				// into `oauth_signature`.
				RsaSigner rsa = new RsaSigner();
				rsa.setInput(this.getSignatureBaseString(httpMethod, url));
				rsa.setInputFormat(0);
				rsa.prepare();
				rsa.setKeyStoreFile(this.getKeyStoreFile());
				rsa.setKeyStoreAlias(this.getKeyStoreAlias());
				rsa.setKeyStorePassword(this.getKeyStorePassword());
				// When no key password is set, "*" is passed in its place.
				rsa.setKeyPassword(ConfigUtil.defaultIfEmpty(this.getKeyStoreKeyPassword(), "*"));
				rsa.sign();
				this.setRsaKey(rsa.getSignature());

				try
				{
					addDefaultParameter("oauth_signature", ConfigUtil.base64Encode(this.getRsaKey()));
				}
				catch (Exception e)
				{
					throw ExceptionWrapper.fromDetail(OAuthErrors.error("Unable to set the oauth signature.").build(), e);
				}
			}
		}

		// Append oauth parameters.
		StringBuffer result = new StringBuffer();
		// Location 0 gives `OAuth name="value",name="value"`. Location 1 gives
		// `name=value&name=value` for a query string. Any other location uses the quoted form
		// without the "OAuth " prefix.
		String equals = "=\"";
		String separator = "\",";

		if (location == 0)
		{
			result.append("OAuth ");
		}
		else if (location == 1)
		{
			equals = "=";
			separator = "&";
		}

		for (int i = 0; i < this.parameters.size(); ++i)
		{
			OAuthParameter param = (OAuthParameter)this.parameters.get(i);

			if (!param.isRequestParameter())
			{
				continue;
			}

			result.append(param.getName());
			result.append(equals);
			result.append(encodeParameter(param.getValue(), this.oauthVersion));
			result.append(separator);
		}

		// Truncates the list back to its size on entry. This relies on the added oauth_* entries
		// being appended at the end of the list.
		this.parameters.setSize(requestParameters);
		// Drops the final character, which is the trailing ',' or '&'; the closing quote of the
		// last value stays.
		return result.substring(0, result.length() - 1);
	}

	/**
	 * Version 1 requests are always signed as POST, matching the POST that is sent. A transport
	 * exception is held rather than thrown, so that the error body can still be parsed and
	 * reported.
	 */
	private void sendRequest(String url, HttpRequest request, HttpClient client) throws DataSourceException
	{
		DataSourceException error = null;
		HttpExecutor executor = new HttpExecutor();
		String response = null;

		try
		{
			if (this.oauthVersion == 1)
			{
				String header = buildAuthorizationHeader("POST", url, 0);
				request.setAuthorization(header);
			}

			request.setUrl(url);
			response = executor.readText(client, "POST");
		}
		catch (DataSourceException e)
		{
			error = e;
		}
		finally
		{
			// When the read failed, the executor's last stored response is used, so error bodies
			// still reach `lastResponse` and the parser.
			if (response == null)
			{
				response = executor.readLastResponse();
			}

			this.lastResponse = response;
		}

		Vector resultItems = request.getResultItems();
		// Error fields are scanned only when the request has no result items configured.
		boolean scanForErrors = resultItems == null || resultItems.size() == 0;
		handleResponse(error, client, response, scanForErrors);
	}

	/**
	 * Rethrows a transport error at once if there is no body. Otherwise it parses the body as JSON
	 * ('{'), XML ('<') or name=value text, and then reports the error with any fields it found.
	 */
	private void handleResponse(DataSourceException error, HttpClient client, String response, boolean scanForErrors) throws DataSourceException
	{
		if (error != null && ConfigUtil.isNullOrEmpty(response))
		{
			throw error;
		}

		try
		{
			// Clears the whole list, so request parameters set earlier, including those from
			// `setParameter`, are gone after every response.
			this.parameters.clear();
			String text = response.trim();

			if (text.startsWith("{"))
			{
				this.jsonParser.reset();
				this.jsonParser.setValidate(true);
				this.jsonParser.config("StringProcessingOptions=3");
				this.jsonParser.setInput(text);
				this.jsonParser.setXPath("/");

				for (int i = 0; i < this.jsonParser.getChildCount(); ++i)
				{
					this.jsonParser.setXPath(this.jsonParser.getXPath() + "/" + this.jsonParser.getChildPath(i));

					// JSON null members are skipped. Each top-level member becomes one response
					// entry, and the XPath is reset to the root after each member.
					if (!ConfigUtil.equalsIgnoreCase(this.jsonParser.getNodeType(), "NULL"))
					{
						String name = this.jsonParser.getNodeName();
						String value = this.jsonParser.getNodeValue();
						OAuthParameter param = new OAuthParameter(name, value, false);
						this.parameters.add(param);
					}

					this.jsonParser.setXPath("/");
				}
			}
			else if (text.startsWith("<"))
			{
				this.xmlParser.reset();
				this.xmlParser.setValidate(true);
				this.xmlParser.config("StringProcessingOptions=1");
				this.xmlParser.setInput(text);
				this.xmlParser.setXPath("/");

				for (int i = 0; i < this.xmlParser.getChildCount(); ++i)
				{
					String name = this.xmlParser.getChildName(i);
					String value = this.xmlParser.getValue(i);
					OAuthParameter param = new OAuthParameter(name, value, false);
					this.parameters.add(param);
				}
			}
			else
			{
				// Any other body is parsed as name=value pairs, as OAuth 1.0 token endpoints
				// return.
				Vector names = new Vector();
				Vector values = new Vector();
				ConfigUtil.parseParameters(text, names, values, 3);

				for (int i = 0; i < names.size(); ++i)
				{
					OAuthParameter p = new OAuthParameter((String)names.get(i), (String)values.get(i), false);
					this.parameters.add(p);
				}
			}

			// When a name appears more than once, the last value wins. Any of oauth_token,
			// access_token or token sets `token`, matched case-insensitively.
			for (int i = 0; i < this.parameters.size(); ++i)
			{
				OAuthParameter p = (OAuthParameter)this.parameters.get(i);

				if (p.isRequestParameter())
				{
					continue;
				}

				String name = p.getName().toLowerCase();

				if (!name.equals("oauth_token") && !name.equals("access_token") && !name.equals("token"))
				{
					if (name.equals("oauth_token_secret"))
					{
						this.setTokenSecret(p.getValue());
					}
				}
				else
				{
					this.setToken(p.getValue());
				}
			}
		}
		catch (Exception e)
		{
			// A parse failure is rethrown only when the request itself succeeded; otherwise the
			// original transport error is reported below.
			if (error == null)
			{
				throw ExceptionWrapper.wrap(e);
			}
		}

		if (error != null)
		{
			String errorID = "";
			String errorDescription = "";
			String errorUri = "";

			if (scanForErrors)
			{
				for (int i = 0; i < this.parameters.size(); ++i)
				{
					OAuthParameter p = (OAuthParameter)this.parameters.get(i);

					if (p.isRequestParameter())
					{
						continue;
					}

					String name = p.getName().toLowerCase();
					String value = p.getValue();

					if (ConfigUtil.isNullOrEmpty(value))
					{
						continue;
					}

					// Sorts fields by name: names with "description" or "message" go to the
					// description, names with "uri" or "url" go to the URI, and any other name
					// with "error" or "code" goes to the ID. For example,
					// {"error":"invalid_grant","error_description":"bad"} gives ID "invalid_grant"
					// and description "bad".
					if (!name.contains("description") && !name.contains("message"))
					{
						if (!name.contains("uri") && !name.contains("url"))
						{
							if (name.contains("error") || name.contains("code"))
							{
								errorID = errorID + (errorID.length() == 0 ? "" : " ") + value;
							}
						}
						else
						{
							errorUri = errorUri + (errorUri.length() == 0 ? "" : " ") + value;
						}
					}
					else
					{
						errorDescription = errorDescription + (errorDescription.length() == 0 ? "" : " ") + value;
					}
				}
			}

			OAuthErrorReporter.report(error, client, errorID, errorDescription, errorUri);
		}
	}

	public void setParameter(String name, String value)
	{
		// Replaces the value of an existing request parameter, found by a case-insensitive name
		// match, instead of adding a duplicate.
		int i = findParameterIndex(name, true);

		if (i >= 0)
		{
			((OAuthParameter)this.parameters.get(i)).setValue(value);
		}
		else
		{
			this.parameters.add(new OAuthParameter(name, value));
		}
	}

	/**
	 * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters, or "" if hashing
	 * throws.
	 */
	public static String sha256Hex(String token)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] bytes = md.digest(token.getBytes("UTF-8"));
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < bytes.length; ++i)
			{
				// Masking with 255 turns the signed byte into 0–255, and the padding makes every
				// byte exactly two digits; for example, 0x0A becomes "0a".
				String s = Integer.toHexString(255 & bytes[i]);

				if (s.length() == 1)
				{
					buf.append('0');
				}

				buf.append(s);
			}

			return buf.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Configures the request, then builds the protocol parameters for the version. For version 2
	 * it writes them to a form body. Finally it sends and parses the reply into `token` and
	 * `tokenSecret`. For version 2, `changeParamName` must be non-null, because its keys and
	 * values are read unconditionally.
	 */
	public void requestAccessToken(String accessTokenUrl, String authorizationCode, String refreshToken, boolean useHash, boolean sendBearerToken, boolean sendClientId, Hashtable httpParam, Hashtable extraParams, Hashtable changeParamName) throws DataSourceException
	{
		HttpRequest request = this.getConnection(this.settings, this.connection);
		this.configureConnection(request, this.tokenParam);
		HttpClient httpClient = new HttpClient(request);

		// With `sendBearerToken` true, the client id and secret go in a Basic Authorization header
		// and are not put in the body.
		if (sendBearerToken)
		{
			String credentials = this.clientId + ":" + this.clientSecret;
			String authentication = "Basic " + ConfigUtil.base64EncodeString(credentials);
			request.setAuthorization(authentication);
		}

		httpClient.setResponseHandler(new OAuthResponseHandler());

		if (!ConfigUtil.isNullOrEmpty(this.requestBody))
		{
			httpClient.setBody(this.requestBody);
			request.setContentType(this.requestContentType);
		}

		if (httpParam != null)
		{
			Enumeration keys = httpParam.keys();

			while (keys.hasMoreElements())
			{
				String key = keys.nextElement().toString();
				String value = httpParam.get(key).toString();
				request.setHeader(key, value);
			}
		}

		// The URL is checked only after the headers and body have been applied to the request.
		if (ConfigUtil.isNullOrEmpty(accessTokenUrl))
		{
			throw OAuthErrors.missingArgument("No access token URL specified.");
		}

		if (this.oauthVersion == 1)
		{
			// For version 1 the code is sent as `oauth_verifier`. The parameters are then signed
			// inside `sendRequest`.
			if (!ConfigUtil.isNullOrEmpty(authorizationCode))
			{
				addDefaultParameter("oauth_verifier", authorizationCode);
			}

			if (ConfigUtil.isNullOrEmpty(this.clientId))
			{
				throw OAuthErrors.missingCredential("No client Id specified in ClientId property.");
			}

			if (ConfigUtil.isNullOrEmpty(this.clientSecret))
			{
				throw OAuthErrors.missingCredential("No client secret specified in ClientSecret property.");
			}
		}
		else if (this.oauthVersion == 2)
		{
			StringBuffer buf = new StringBuffer();

			// In assertion or JWT mode, `extraParameter` is sent under the name held in
			// `tokenParam`, and the client credentials are added only when `sendClientCredentials`
			// is set.
			if (this.useAssertion || this.jwtBearer)
			{
				addDefaultParameter(this.tokenParam, this.extraParameter);

				if (this.sendClientCredentials)
				{
					addDefaultParameter("client_id", this.clientId);
					addDefaultParameter("client_secret", this.clientSecret);
				}
			}

			if (this.jwtBearer)
			{
				addDefaultParameter("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
			}
			else
			{
				// The implicit grant has no token request and is rejected. The code grant needs a
				// non-empty code.
				if (this.grantType == 2)
				{
					throw OAuthErrors.invalidSetting("Invalid authorization grant type.");
				}

				if (this.grantType == 0 && ConfigUtil.isNullOrEmpty(authorizationCode))
				{
					throw OAuthErrors.missingArgument("No AuthorizationCode specified.");
				}

				if (!sendBearerToken && sendClientId)
				{
					addDefaultParameter("client_id", this.clientId);

					if (useHash)
					{
						// For every grant except refresh, the hash is the SHA-256 hex of
						// clientSecret + "|" + authorizationCode. For refresh, the refresh token
						// is hashed below in place of the code.
						if (this.grantType != 4)
						{
							String hash = this.clientSecret + "|" + authorizationCode;
							hash = sha256Hex(hash);
							addDefaultParameter("hash", hash);
						}
					}
					else
					{
						if (!this.useAssertion)
						{
							addDefaultParameter("client_secret", this.clientSecret);
						}
					}
				}

				// Refresh and SAML grants send no code or redirect URI. Every other grant tries to
				// add "code", but an empty code is skipped by `addDefaultParameter`.
				if (this.grantType == 4 || this.grantType == 6 || this.grantType == 7)
				{
					if (this.grantType == 4)
					{
						if (ConfigUtil.isNullOrEmpty(refreshToken))
						{
							throw OAuthErrors.missingArgument("RefreshToken is required to refresh the access token.");
						}

						addDefaultParameter("refresh_token", refreshToken);

						if (useHash)
						{
							String refreshHash = this.clientSecret + "|" + refreshToken;
							refreshHash = sha256Hex(refreshHash);
							addDefaultParameter("hash", refreshHash);
						}
					}
				}
				else
				{
					addDefaultParameter("code", authorizationCode);

					if (this.sendRedirectUri)
					{
						if (ConfigUtil.isNullOrEmpty(this.redirectUri))
						{
							// With no redirect URI set, the out-of-band URN is sent.
							addDefaultParameter("redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
						}
						else
						{
							addDefaultParameter("redirect_uri", this.redirectUri);
						}
					}

					if (!ConfigUtil.isNullOrEmpty(this.codeVerifier))
					{
						addDefaultParameter("code_verifier", this.codeVerifier);
					}
				}

				// Grant 5 sends "type" in place of "grant_type". The implicit grant and unknown
				// codes add nothing.
				if (this.isGrantTypeEnabled())
				{
					switch (this.grantType)
					{
						case 0:
							addDefaultParameter("grant_type", "authorization_code");
							break;
						case 1:
							addDefaultParameter("grant_type", "password");
							break;
						case 2:
						default:
							break;
						case 3:
							addDefaultParameter("grant_type", "client_credentials");
							break;
						case 4:
							addDefaultParameter("grant_type", "refresh_token");
							break;
						case 5:
							addDefaultParameter("type", "web_server");
							break;
						case 6:
							addDefaultParameter("grant_type", "urn:ietf:params:oauth:grant-type:saml1_1-bearer");
							// For SAML grants the authorization code is the assertion; when it is
							// empty, the "verifier" setting is used, or "" when there are no
							// settings.
							addDefaultParameter("assertion", ConfigUtil.defaultIfEmpty(authorizationCode, this.settings != null ? this.settings.get("verifier") : ""));
							break;
						case 7:
							addDefaultParameter("grant_type", "urn:ietf:params:oauth:grant-type:saml2-bearer");
							addDefaultParameter("assertion", ConfigUtil.defaultIfEmpty(authorizationCode, this.settings != null ? this.settings.get("verifier") : ""));
					}
				}
			}

			// Records which entries of `changeParamName` have already replaced a value, so that
			// the loop below appends only the unused ones.
			Vector done = new Vector();

			for (int i = 0; i < this.parameters.size(); ++i)
			{
				OAuthParameter param = (OAuthParameter)this.parameters.get(i);

				if (param.isRequestParameter())
				{
					String name = encodeParameter(param.getName(), this.oauthVersion);
					buf.append(name);
					buf.append('=');
					String value;

					// Lookup uses the encoded name. The replacement value is inserted as given,
					// without encoding.
					if (changeParamName.containsKey(name))
					{
						value = (String)changeParamName.get(name);
						done.add(name);
					}
					else
					{
						value = encodeParameter(param.getValue(), this.oauthVersion);
					}

					buf.append(value);
					buf.append('&');
				}
			}

			// Entries not matched above are added as extra fields, with name and value written
			// raw.
			Enumeration names = changeParamName.keys();

			while (names.hasMoreElements())
			{
				String name = (String)names.nextElement();

				if (!done.contains(name))
				{
					buf.append(name);
					buf.append('=');
					buf.append(changeParamName.get(name));
					buf.append('&');
				}
			}

			// Removes the trailing '&'. An empty list gives an empty body.
			if (buf.length() > 0)
			{
				httpClient.setBody(buf.substring(0, buf.length() - 1));
			}
			else
			{
				httpClient.setBody("");
			}

			// Version 2 always sends a form body here, set after any `requestBody` applied
			// earlier.
			request.setContentType("application/x-www-form-urlencoded");
		}

		try
		{
			this.sendRequest(accessTokenUrl, request, httpClient);
		}
		finally
		{
			// Runs even when sending throws, so `lastResponseInfo` always reflects this call.
			this.lastResponseInfo = httpClient.getResponseInfo();

			// For client credentials, clear the Authorization header afterwards.
			if (this.grantType == 3)
			{
				// The client-credentials grant clears the Authorization value on the request after
				// sending; this matters when the request object is the reused injected connection.
				request.setAuthorization("");
			}

			httpClient.close();
		}
	}

	/**
	 * Polls the URL every 500 ms until a response yields a token or `timeoutSeconds` pass. With
	 * the default of 120, that allows roughly 240 polls plus request time. If `token` already has
	 * a value when polling starts, the loop stops after the first pass.
	 */
	public void pollAccessToken(String url) throws DataSourceException
	{
		if (ConfigUtil.isNullOrEmpty(url))
		{
			throw OAuthErrors.missingArgument("No access token URL specified.");
		}

		HttpRequest request = this.getConnection(this.settings, this.connection);
		this.configureDefaults(request);
		request.setUrl(url);
		HttpClient httpClient = new HttpClient(request);
		Date end = ConfigUtil.addSeconds(ConfigUtil.now(), this.timeoutSeconds);

		boolean timedOut;

		try
		{
			while (true)
			{
				DataSourceException error = null;
				// A new poller is created on each pass, while the `HttpClient` is shared across
				// passes and closed once at the end.
				TokenPoller poller = new TokenPoller();

				try
				{
					this.lastResponse = poller.poll(httpClient);
				}
				catch (DataSourceException e)
				{
					error = e;
				}

				// The deadline is checked before the response is handled, so the current pass
				// still has its response parsed.
				timedOut = ConfigUtil.compareDates(ConfigUtil.now(), end) == 1;
				Vector resultItems = request.getResultItems();
				boolean scanForErrors = resultItems == null || resultItems.size() == 0;
				// If a pass fails with no body, `handleResponse` rethrows and polling ends at
				// once, without any further retries.
				this.handleResponse(error, httpClient, this.lastResponse, scanForErrors);

				if (!ConfigUtil.isNullOrEmpty(this.token) || timedOut)
				{
					break;
				}

				try
				{
					Thread.sleep(500L);
				}
				catch (Exception e)
				{
					ExceptionLogger.log(e);
				}
			}
		}
		finally
		{
			httpClient.close();
		}

		// Timing out raises an error carrying a fixed numeric code instead of returning normally.
		if (timedOut)
		{
			throw ErrorFactory.toException(OAuthErrors.error("Timeout. Please try again.").code(327681).build());
		}
	}

	public String getAuthorizationHeader(String httpMethod, String url) throws DataSourceException
	{
		StringBuffer buf = new StringBuffer();

		// The URL prefix is added only for query placement. '?' starts a new query and '&' extends
		// an existing one.
		if (this.tokenLocation == 1 && !ConfigUtil.isNullOrEmpty(url))
		{
			buf.append(url);
			buf.append(url.indexOf('?') < 0 ? '?' : '&');
		}

		if (this.oauthVersion == 1)
		{
			buf.append(buildAuthorizationHeader(httpMethod, url, this.tokenLocation));
		}
		else if (this.oauthVersion == 2)
		{
			if (this.tokenLocation == 1)
			{
				buf.append("access_token=");
				buf.append(encodeParameter(this.token, this.oauthVersion));
			}
			else if (this.tokenLocation == 0)
			{
				// Header placement starts from an empty buffer, because the value must be the
				// scheme and token alone.
				buf = new StringBuffer();

				// The token is written as is, without encoding, for example "Bearer abc".
				if (this.authType == 0)
				{
					buf.append("Bearer ");
					buf.append(this.token);
				}
				else if (this.authType != 1)
				{
					// A custom scheme set through `setAuthScheme` replaces "Bearer"; for example,
					// "Token" gives "Token abc".
					buf.append(this.authScheme);
					buf.append(" ");
					buf.append(this.token);
				}
			}
		}

		return buf.toString();
	}

	/**
	 * Requires a client id, a secret and a URL. It then sends a signed POST with `oauth_callback`
	 * and stores the returned temporary token and secret. Signing happens only if the version is
	 * 1.
	 */
	public void requestRequestToken(String tokenUrl) throws DataSourceException
	{
		if (ConfigUtil.isNullOrEmpty(this.clientId))
		{
			throw OAuthErrors.missingCredential("No client Id specified in ClientId property.");
		}

		if (ConfigUtil.isNullOrEmpty(this.clientSecret))
		{
			throw OAuthErrors.missingCredential("No client secret specified in ClientSecret property.");
		}

		if (ConfigUtil.isNullOrEmpty(tokenUrl))
		{
			throw OAuthErrors.missingArgument("No request token URL specified.");
		}

		// Without a redirect URI, the callback is "oob", meaning out-of-band.
		if (ConfigUtil.isNullOrEmpty(this.redirectUri))
		{
			addDefaultParameter("oauth_callback", "oob");
		}
		else
		{
			addDefaultParameter("oauth_callback", this.redirectUri);
		}

		HttpRequest request = this.getConnection(this.settings, this.connection);
		request.setLogger(this.logger);
		this.configureDefaults(request);
		HttpClient httpClient = new HttpClient(request);
		httpClient.setResponseHandler(new OAuthResponseHandler());

		try
		{
			this.sendRequest(tokenUrl, request, httpClient);
		}
		finally
		{
			this.lastResponseInfo = httpClient.getResponseInfo();
			httpClient.close();
		}
	}

	/**
	 * Returns the authorization URL with its query. A non-empty `extraParams` table decides the
	 * whole query, and the version-specific parameters below are then skipped. `extraParams` must
	 * not be null.
	 */
	public String getAuthorizationUrl(AuthorizationOptions options, String authorizationUrl, Hashtable extraParams) throws DataSourceException
	{
		if (ConfigUtil.isNullOrEmpty(authorizationUrl))
		{
			throw OAuthErrors.missingArgument("No authorization URL specified.");
		}

		StringBuffer buf = new StringBuffer();
		buf.append(authorizationUrl);
		buf.append(authorizationUrl.indexOf('?') < 0 ? '?' : '&');

		if (extraParams.size() > 0)
		{
			Enumeration e = extraParams.keys();

			while (e.hasMoreElements())
			{
				Object key = e.nextElement();
				String value = (String)extraParams.get(key);

				// The value "fromresponse" under token or oauth_token is replaced by the current
				// `token`, so a token from a previous request can be passed on.
				if (key.equals("token") || key.equals("oauth_token"))
				{
					if (value.equals("fromresponse"))
					{
						value = this.token;
					}
				}

				// Keys are written without encoding; only the values are encoded.
				buf.append(key + "=");
				buf.append(encodeParameter(value, this.oauthVersion));
				buf.append('&');
			}
		}
		else if (this.oauthVersion == 1)
		{
			// Version 1 needs the request token obtained earlier and sends only `oauth_token`.
			if (ConfigUtil.isNullOrEmpty(this.token))
			{
				throw OAuthErrors.missingArgument("No token specified in Token property.");
			}

			buf.append("oauth_token=");
			buf.append(encodeParameter(this.token, this.oauthVersion));
		}
		else if (this.oauthVersion == 2)
		{
			if (ConfigUtil.isNullOrEmpty(this.clientId))
			{
				throw OAuthErrors.missingCredential("No client Id specified in ClientId property.");
			}

			// Only the code, implicit and web_server grants may start at the authorization URL.
			// The code grant asks for response_type "code", and the other two ask for "token".
			if (this.grantType != 0 && this.grantType != 2 && this.grantType != 5)
			{
				throw OAuthErrors.invalidSetting("Invalid authorization grant type.");
			}

			// These parameters are added to the shared list and stay there. A repeat call keeps
			// the first values, since defaults never overwrite existing ones.
			addDefaultParameter("client_id", this.clientId);
			addDefaultParameter("response_type", this.grantType == 0 ? "code" : "token");

			if (this.sendRedirectUri)
			{
				String key = "redirect_uri";

				// A parameter named by callbackUrlKey overrides the name of the redirect parameter.
				for (int i = 0; i < this.parameters.size(); ++i)
				{
					OAuthParameter param = (OAuthParameter)this.parameters.get(i);

					if (param.getName().equals(callbackUrlKey))
					{
						key = param.getValue();
						// Removed so that the rename marker is not sent as a real query parameter.
						this.parameters.remove(param);
						break;
					}
				}

				if (ConfigUtil.isNullOrEmpty(this.redirectUri))
				{
					addDefaultParameter(key, "urn:ietf:wg:oauth:2.0:oob");
				}
				else
				{
					addDefaultParameter(key, this.redirectUri);
				}
			}

			// The challenge method is sent only together with a challenge and defaults to "S256".
			if (!ConfigUtil.isNullOrEmpty(this.codeChallenge))
			{
				addDefaultParameter("code_challenge", this.codeChallenge);
				addDefaultParameter("code_challenge_method", this.codeChallengeMethod);
			}

			// Emits every request parameter in the list, including those set earlier through
			// `setParameter`.
			for (int i = 0; i < this.parameters.size(); ++i)
			{
				OAuthParameter op = (OAuthParameter)this.parameters.get(i);

				if (op.isRequestParameter())
				{
					buf.append(encodeParameter(op.getName(), this.oauthVersion));
					buf.append('=');
					buf.append(encodeParameter(op.getValue(), this.oauthVersion));
					buf.append('&');
				}
			}
		}

		if (buf.toString().endsWith("&"))
		{
			buf.setLength(buf.length() - 1);
		}

		return buf.toString();
	}

	/**
	 * Sends a resource-owner password grant as a form body. The client credentials go either in a
	 * Basic header or in the body. Token fields in the response are masked in logs.
	 */
	public void requestTokenWithPassword(String tokenUrl, String username, String password, String scopes, Hashtable extraParams, boolean authenticateWithAuthHeader) throws DataSourceException
	{
		if (this.settings != null)
		{
			// Clears any stored user and password settings before the request is built.
			this.settings.set("password", null);
			this.settings.set("user", null);
		}

		HttpRequest request = this.getConnection(this.settings, this.connection);
		request.setLogger(this.logger);
		request.getMaskedRequestFields().add("client_id");
		request.getMaskedRequestFields().add("client_secret");
		request.setMaskRequestFields(true);

		if (!request.getMaskedResponseFields().contains("access_token"))
		{
			request.getMaskedResponseFields().add("access_token");
		}

		if (!request.getMaskedResponseFields().contains("id_token"))
		{
			request.getMaskedResponseFields().add("id_token");
		}

		if (!request.getMaskedResponseFields().contains("refresh_token"))
		{
			request.getMaskedResponseFields().add("refresh_token");
		}

		request.setMaskResponseFields(true);
		HttpClient httpClient = new HttpClient(request);
		StringBuilder body = new StringBuilder();
		// The `scopes` argument is used only when `extraParams` has no non-empty "scope". In that
		// case it is written into the caller's table, so the table is changed by this call.
		boolean hasScopes = extraParams.containsKey("scope") && !ConfigUtil.isNullOrEmpty((String)extraParams.get("scope"));

		if (!ConfigUtil.isNullOrEmpty(scopes) && !hasScopes)
		{
			extraParams.put("scope", scopes);
		}

		// Username and password are form encoded. A null value is passed straight to `formEncode`.
		body.append("grant_type=password&username=" + ConfigUtil.formEncode(username) + "&password=" + ConfigUtil.formEncode(password));

		// In header mode both the id and the secret are joined with ':' and sent even if empty. In
		// body mode only non-empty values are added.
		if (authenticateWithAuthHeader)
		{
			String credentials = this.clientId + ":" + this.clientSecret;
			String authorization = "Basic " + ConfigUtil.base64EncodeString(credentials);
			request.setAuthorization(authorization);
		}
		else
		{
			if (!ConfigUtil.isNullOrEmpty(this.clientId))
			{
				body.append("&client_id=").append(ConfigUtil.formEncode(this.clientId));
			}

			if (!ConfigUtil.isNullOrEmpty(this.clientSecret))
			{
				body.append("&client_secret=").append(ConfigUtil.formEncode(this.clientSecret));
			}
		}

		// Names are appended raw and values form encoded, in the table's enumeration order.
		Enumeration names = extraParams.keys();

		while (names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			body.append("&" + name + "=" + ConfigUtil.formEncode((String)extraParams.get(name)));
		}

		httpClient.setBody(body.toString());
		request.setContentType("application/x-www-form-urlencoded");

		try
		{
			this.sendRequest(tokenUrl, request, httpClient);
		}
		finally
		{
			this.lastResponseInfo = httpClient.getResponseInfo();
			httpClient.close();
		}
	}

	public void configureDefaults(HttpRequest request)
	{
		this.configureConnection(request, null);
	}

	/**
	 * Marks secret request fields and token response fields for masking in logs, and attaches the
	 * logger. Response names are added only if absent, so calling this again on the same request
	 * does not duplicate them.
	 */
	public void configureConnection(HttpRequest request, String oauthTokenParam)
	{
		request.getMaskedRequestFields().add("client_secret");
		request.getMaskedRequestFields().add("refresh_token");
		request.getMaskedRequestFields().add("code");
		request.getMaskedRequestFields().add("assertion");
		request.setMaskRequestFields(true);
		request.setLogger(this.logger);

		// A custom token parameter name, for example the assertion field named by `tokenParam`, is
		// masked as well.
		if (oauthTokenParam != null)
		{
			request.getMaskedRequestFields().add(oauthTokenParam);
		}

		if (!request.getMaskedResponseFields().contains("access_token"))
		{
			request.getMaskedResponseFields().add("access_token");
		}

		if (!request.getMaskedResponseFields().contains("token"))
		{
			request.getMaskedResponseFields().add("token");
		}

		if (!request.getMaskedResponseFields().contains("id_token"))
		{
			request.getMaskedResponseFields().add("id_token");
		}

		if (!request.getMaskedResponseFields().contains("refresh_token"))
		{
			request.getMaskedResponseFields().add("refresh_token");
		}

		if (!request.getMaskedResponseFields().contains("oauth_token"))
		{
			request.getMaskedResponseFields().add("oauth_token");
		}

		if (!request.getMaskedResponseFields().contains("oauth_token_secret"))
		{
			request.getMaskedResponseFields().add("oauth_token_secret");
		}

		request.setMaskResponseFields(true);
	}

	public void setRequestBody(String body) throws DataSourceException
	{
		this.requestBody = body;
	}

	public void setRequestContentType(String contentType)
	{
		this.requestContentType = contentType;
	}

	public void setSendClientCredentials(boolean value)
	{
		this.sendClientCredentials = value;
	}

	public void setTokenParam(String value)
	{
		this.tokenParam = value;
	}

	public void setSendRedirectUri(boolean value)
	{
		this.sendRedirectUri = value;
	}

	public void setVerbose(boolean value)
	{
		this.verbose = value;
	}

	public void setTimeoutSeconds(int seconds)
	{
		this.timeoutSeconds = seconds;
	}

	/**
	 * Prefers the injected connection. Otherwise it builds a new `HttpRequest` from the settings,
	 * with the limiter taken from the session, and returns null when neither exists.
	 */
	private HttpRequest getConnection(ResponseRow settings, HttpRequest connection) throws DataSourceException
	{
		if (connection != null)
		{
			return connection;
		}
		else if (settings == null)
		{
			return null;
		}
		else
		{
			// Fills in a default connection pool key only when none is set.
			if (settings.getPropertyLength("connectionpoolkey") <= 0)
			{
				settings.set("connectionpoolkey", "OAuthOputils");
			}

			ApiCallLimiter dbLimiter = connection == null ? null : connection.getApiCallLimiter();
			return new HttpRequest(settings, this.logger, dbLimiter == null ? this.apiCallLimiter : dbLimiter);
		}
	}

	/**
	 * Version 1 uses percent encoding for signing and headers. Version 2 uses form encoding for
	 * bodies and query strings.
	 */
	private static String encodeParameter(String param, int version) throws DataSourceException
	{
		return version == 1 ? ConfigUtil.percentEncode(param) : ConfigUtil.formEncode(param);
	}
}
