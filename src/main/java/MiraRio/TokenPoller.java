package MiraRio;

/**
 * Polls a token endpoint once (POST): the reply's text. A reply that the authorization is still pending
 * (authorization_pending, slow_down) is returned as text, so that the caller polls again; other errors are thrown.
 */
public class TokenPoller {
    public String poll(HttpClient client) throws DataSourceException {
        HttpExecutor executor = new HttpExecutor();
        try {
            return executor.readText(client, "POST");
        } catch (DataSourceException e) {
            String text = executor.readLastResponse();
            if (text == null || !text.contains("authorization_pending") && !text.contains("slow_down")) {
                throw e;
            }
            return text;
        }
    }
}
