/*
 * Configures an OAuth connection to a Graph-style directory service. Static arrays name the table
 * sets the provider exposes. A static helper fills in missing endpoint, OData, format and retry
 * settings from the chosen cloud environment. buildSettings then adds an auth-scheme check and
 * scope selection on top of the settings built by the base class. applyDefaultProperties also
 * writes the shared static baseUrl, so the most recent call decides the value that every instance
 * sees.
 */
package MiraRio;

public class AzureAdProvider extends OAuthProviderBase {
    /**
     * Shared by all instances and null until applyDefaultProperties first runs; each call
     * overwrites it with the environment's Graph base plus "v1.0/".
     */
    public static String baseUrl;
    public static String[] allTableNames = new String[]{
    		"domains", "devices", "users", "directoryRoles", 
    		"organization", "groups", "directoryRoleTemplates", 
    		"contracts", "contacts", "roleDefinitions", "roleAssignments",
    		"administrativeUnits", "applications", "directoryAudits", "signIns",
    		"onPremisesDirectorySynchronization",
    		"deviceLocalCredentials", "subscribedSKUs", 
    		"companySubscriptions", "riskDetections", "riskyUsers", 
    		"servicePrincipalRiskDetections",  
    		"riskyServicePrincipals", "riskyUserHistory" 
    };

    /**
     * Differs from allTableNames in two ways: it drops directoryRoleTemplates, roleDefinitions and
     * roleAssignments, and it adds usersadvancedfields.
     */
    public static String[] tableNamesV2 = new String[]{
		"domains", "devices", "users", "usersadvancedfields", "groups", "directoryRoles", 
		"organization", "contracts", "contacts", "administrativeUnits", 
		"applications", "directoryAudits", "signIns", "onPremisesDirectorySynchronization",
		"deviceLocalCredentials", "subscribedSKUs", 
		"companySubscriptions", "riskDetections", "riskyUsers", 
		"servicePrincipalRiskDetections",  
		"riskyServicePrincipals", "riskyUserHistory" 
	};
	
    /**
     * All-lowercase spellings; profilecardproperties appears in neither of the two table lists
     * above.
     */
    public static String[] lowercaseTableNames = new String[] {
    		"directoryroles",
    		"directoryroletemplates",
    		"roledefinitions",
    		"roleassignments",
    		"subscribedskus",
    		"profilecardproperties"
    };
    
	public static String[] roleTableNames = new String[]{
		"companySubscriptions", 
		"contacts", "contracts", 
		"deviceLocalCredentials", "directoryRoles", "directoryAudits", 
		"groupApplicationRoleAssignments", "signIns", "subscribedSKUs", 
		"userApplicationRoleAssignments"};


	/**
	 * Spellings are mixed here: administrativeunits and usersadvancedfields are lowercase, while
	 * administrativeUnits is camel case in the lists above.
	 */
	public static String[] filterableTables = new String[]{
		"applications", "devices", "groups", "administrativeunits",  "usersadvancedfields"};
	
	/**
	 * Child table names, in PascalCase unlike the top-level lists; groupSubTables and
	 * authMethodTables below follow the same style.
	 */
	public static String[] userSubTables = new String[] {
		"UserApplicationRoleAssignments",  
    	"UserMemberships",  
    	"MFAStatuses"};
	
	public static String[] groupSubTables = new String[] {
		"GroupMembers",  
    	"GroupApplicationRoleAssignments"};
	
	public static String[] authMethodTables = new String[] {
		"PhoneAuthenticationMethods",
		"PasswordAuthenticationMethods",
		"EmailAuthenticationMethods",
		"Fido2AuthenticationMethods",
		"MicrosoftAuthenticatorAuthenticationMethods",
		"PlatformCredentialAuthenticationMethods",
		"SoftwareOathAuthenticationMethods",
		"TemporaryAccessPassAuthenticationMethods",
		"WindowsHelloForBusinessAuthenticationMethods"
	};
	
	
	/**
	 * Defaults to "AuthURL"; only the value "AdminAuthURL", compared without regard to case,
	 * changes buildSettings, where it enables the fixed admin scope list.
	 */
	private String authUrlProperty = "AuthURL";
	protected DatabaseSession session = null;
	protected ResponseRow sessionSettings = null;
	
    /**
     * Fills only settings that are null or empty, so values already supplied win, and
     * AzureEnvironment falls back to GLOBAL. With url unset and a Graph base B, both baseUrl and
     * url become B + "v1.0/". With url already set, baseUrl is still recomputed from the
     * environment while url keeps its value.
     */
    protected static void applyDefaultProperties(final ResponseRow settings, final Connection2 conn) throws DataSourceException {
    	String env = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
    	String baseUrlForEnv = AzureEnvironments.getGraphBaseUrl(env);
    	baseUrl = baseUrlForEnv + "v1.0/";
    	if (ConfigUtil.isNullOrEmpty(settings.get("url")))
    	{
    		settings.set("url",  baseUrlForEnv + "v1.0/");
    	}
        if (ConfigUtil.isNullOrEmpty(settings.get("odataversion"))) {
            settings.set("odataversion", "4.0");
        }
        
        if (ConfigUtil.isNullOrEmpty(settings.get("version"))){
            settings.set("version", "2.0");
        }

        if(ConfigUtil.isNullOrEmpty(settings.get("OAuthAuthorizationUrl"))){
            // Both the authorization and token URLs are built with the "common" argument, and the
            // trailing 1 is passed through unchanged.
            settings.set("OAuthAuthorizationUrl", AzureEnvironments.getAuthorizationUrl(env, "common", 1));
        }
        if(ConfigUtil.isNullOrEmpty(settings.get("OAuthAccessTokenUrl"))){
            settings.set("OAuthAccessTokenUrl", AzureEnvironments.getAccessTokenUrl(env, "common", 1));
        }

        if (ConfigUtil.isNullOrEmpty(settings.get("format"))) {
            settings.set("format", "JSON");
        }
        
        // Removed unconditionally, so later reads of these settings find no user or password.
        settings.remove("user");
        settings.remove("password");
        
        // Set unconditionally, overwriting any earlier values: the retry wait is read from the
        // Retry-After header, in seconds.
        settings.set("retryHeaderTimeToWaitName",  "Retry-After");
        settings.set("retryHeaderTimeUnit",  "second");
        
    }
    
    public AzureAdProvider() {
    	
    }
    
    /**
     * Lets a caller choose the auth URL property name; passing "AdminAuthURL" enables the admin
     * scope list in buildSettings.
     */
    public AzureAdProvider(String authUrlProperty) {
    	this.authUrlProperty = authUrlProperty;
    }
    
    @Override
    public ResponseRow buildSettings(final DatabaseSession context) throws DataSourceException {
    	ResponseRow settings = super.buildSettings(context);
		
        // Expects a Connection2 stored under "connection"; an object of any other type fails the
        // cast with ClassCastException.
        final Connection2 conn = (Connection2) context.getObject("connection");
        String grantType = conn.getProperty("oauthgranttype");
      
        settings.set("oauthendpointversion", "2.0");
        
        settings.set("useCDataCallback",  "true");
		// The AzureAD scheme combined with a JWT certificate is rejected before any scope is
		// chosen; the scheme comparison ignores case.
		if (ConfigUtil.equalsIgnoreCase(conn.getProperty("authscheme"), "AzureAD") && !ConfigUtil.isNullOrEmpty(conn.getProperty("oauthjwtcert")))
		{
			throw ErrorFactory.create("If specifying an OAuthJWTCert set AuthScheme to AzureServicePrincipalCert instead of AzureAD.");
		}
		if (!ConfigUtil.isNullOrEmpty(conn.getProperty("scope")))
		{
			settings.set("scope",  conn.getProperty("scope"));
		}
		else if ((!ConfigUtil.isNullOrEmpty(grantType) && ConfigUtil.equalsIgnoreCase(grantType, "CLIENT")) || ConfigUtil.equalsIgnoreCase(conn.getProperty("authscheme"), "azureServicePrincipal")|| 
				ConfigUtil.equalsIgnoreCase(conn.getProperty("authscheme"), "azureServicePrincipalCert")) {
			// Client credential flows always use the .default scope
			settings.set("scope", "https://graph.microsoft.com/.default");
		} 
		// No scope given and not a client flow: request the full set of Graph permissions for admin auth
		else if (ConfigUtil.isNullOrEmpty(context.getProperty("scope")) && ConfigUtil.equalsIgnoreCase(authUrlProperty, "AdminAuthURL")) {
			// A space-separated list of Graph permissions. The guard above reads scope from the
			// context, not from the connection checked in the first branch.
			settings.set("scope",
								"https://graph.microsoft.com/group.readwrite.all "
								+ "https://graph.microsoft.com/user.read.all "
								+ "https://graph.microsoft.com/user.read "
								+ "https://graph.microsoft.com/directory.readwrite.all "
								+ "https://graph.microsoft.com/RoleManagement.ReadWrite.Directory "
								+ "https://graph.microsoft.com/directory.accessasuser.all "
								+ "https://graph.microsoft.com/domain.readwrite.all "
								+ "https://graph.microsoft.com/device.read.all "
								+ "https://graph.microsoft.com/RoleManagement.Read.Directory "
								+ "https://graph.microsoft.com/organization.Read.all "
								+ "https://graph.microsoft.com/Application.ReadWrite.all "
								+ "https://graph.microsoft.com/groupmember.readwrite.all "
								+ "https://graph.microsoft.com/AuditLog.Read.All "
								+ "https://graph.microsoft.com/DeviceLocalCredential.Read.All");
		}
		 
		return settings;
    }
    
    @Override
	public String getFirstKey() {
		return "SB2sY8nlp01pvyfbYh6K/bapscMzlTCTp7S5MdsmQkhfbOdVsRmBGQCMzHJYGt9O";
	}

	@Override
	public String getSecondKey() {
		return "lQsDBVMGqh706d7JPykVxOhZg2F8HN7ln1wJqUQiADQzxvX7a/g+Fc9vYfZXf55I";
	}

	@Override
	public String getGraphUrl() {
		// A fixed public Graph host; unlike applyDefaultProperties, it does not depend on
		// AzureEnvironment.
		return "https://graph.microsoft.com/";
	}

}
