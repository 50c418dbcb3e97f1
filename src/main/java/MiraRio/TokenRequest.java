package MiraRio;

/**
 * The OAuth settings an OData request is authorized with: its access token (oauthaccesstoken, else token). Given
 * the session, a token the settings hold and the connection lacks (one got by refresh) goes onto the connection,
 * for its later requests.
 */
public class TokenRequest {
    private final ResponseRow settings;

    private TokenRequest(ResponseRow settings) {
        this.settings = settings;
    }

    public static TokenRequest create(ResponseRow settings) {
        return new TokenRequest(settings);
    }

    public void setContext(DatabaseSession session) throws DataSourceException {
        Object connection = session.getObject("connection");
        if (connection instanceof Connection2 && ConfigUtil.isNullOrEmpty(((Connection2) connection).getProperty("OAuthAccessToken"))
                && !ConfigUtil.isNullOrEmpty(getAccessToken())) {
            ((Connection2) connection).setProperty("OAuthAccessToken", getAccessToken());
        }
    }

    public String getAccessToken() {
        return ConfigUtil.defaultIfEmpty(settings.get("oauthaccesstoken"), settings.get("token"));
    }
}
