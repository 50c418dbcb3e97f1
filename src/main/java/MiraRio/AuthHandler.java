package MiraRio;

/**
 * Reads the service document of the service root (the input url) with the session's token: its JSON becomes the
 * session's last response, whose @odata.context names the service's $metadata URL (used when $metadata is not
 * found where it was looked for).
 */
public class AuthHandler implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        ResponseRow settings = session.getConnection();
        // The root's input is copied into the settings before the refresh, so the token is
        // refreshed with them.
        ConfigUtil.copySettings(session.getRoot(), settings, false);
        TokenUtils.refreshToken(settings);
        String url = session.getProperty("url");
        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setUrl(url);
        request.setAccept("application/json");
        // The header is built after the refresh, so it carries the current token.
        request.setAuthorization(TokenUtils.getAuthorization(TokenRequest.create(settings), "GET", url));
        // The raw body is stored; it is not parsed here.
        session.setAttribute(RequestUtils.LAST_RESPONSE, new HttpExecutor().readText(new HttpClient(request), "GET"));
    }

    @Override
    public String getDescription() {
        return "Reads the OData service document.";
    }
}
