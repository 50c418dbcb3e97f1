package MiraRio;

/**
 * Turns a failed token request into the driver's error: the OAuth error the server sent (error, error_description,
 * error_uri), else the HTTP error itself.
 */
public class OAuthErrorReporter {
    public static void report(DataSourceException error, HttpClient client, String errorId, String errorDescription, String errorUri) throws DataSourceException {
        if (ConfigUtil.isNullOrEmpty(errorId) && ConfigUtil.isNullOrEmpty(errorDescription)) {
            throw error;
        }
        String message = ConfigUtil.isNullOrEmpty(errorId) ? errorDescription : ConfigUtil.isNullOrEmpty(errorDescription) ? errorId : errorId + ": " + errorDescription;
        throw new DataSourceException(error.getCode(), ConfigUtil.isNullOrEmpty(errorUri) ? message : message + " (" + errorUri + ")", error);
    }
}
