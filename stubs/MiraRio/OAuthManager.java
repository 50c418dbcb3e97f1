package MiraRio;

/**
 * Stand-in for Box's OAuth token manager. Box can't be reached here, so it fetches and refreshes no token: it keeps
 * the OAuth* settings and gives the access token set through OAuthAccessToken as the Authorization value.
 */
public class OAuthManager extends ComponentBase {
    /** How a token is asked for. */
    public static class Settings {
        private int grantType;

        public void setGrantType(int grantType) {
            this.grantType = grantType;
        }
    }

    private final Settings settings = new Settings();
    private boolean refreshPending;

    public OAuthManager(Object owner, Object context, EventSink sink) {
        super(context);
    }

    /** The stand-in asks no server for a token, so it does not keep the endpoints. */
    public void setEndpoints(String authorizationUrl, String tokenUrl, String callbackUrl) {
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean hasConfig(ConfigSetting setting) {
        return setting.getName().regionMatches(true, 0, "OAuth", 0, 5);
    }

    public String config(ConfigSetting setting) {
        return handleConfig(setting);
    }

    public boolean isEnabled() {
        return !config("OAuthAccessToken").isEmpty();
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public String getAuthorization() {
        return "Bearer " + config("OAuthAccessToken");
    }
}
