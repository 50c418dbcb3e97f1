package MiraRio;

import java.nio.charset.Charset;

/**
 * Installs a ResponseListener on a connection: the body of a successful response, decoded in the charset (a UTF-8
 * byte order mark dropped), goes to the listener's read and process. An error met there (or a required header the
 * response lacks) is kept in error, for the sender to throw once the connection is done with. A JSON body is also
 * kept as the session's last response (RequestUtils.getLastResponse).
 */
public class ErrorHolder extends ByteResponseHandler {
    public DataSourceException error;
    private final ResponseListener listener;
    private final HttpClient connection;
    private final String requireHeader;
    private String charset = "utf-8";

    public ErrorHolder(ResponseListener listener, HttpClient connection, String requireHeader) throws DataSourceException {
        this.listener = listener;
        this.connection = connection;
        this.requireHeader = requireHeader;
        listener.session.setAttribute(RequestUtils.LAST_RESPONSE, null);
        connection.setResponseHandler(this);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public void handleResponse(byte[] data) {
        super.handleResponse(data);
        try {
            if (!ConfigUtil.isNullOrEmpty(requireHeader) && !connection.getHeaders().containsKey(requireHeader.toLowerCase())) {
                throw new DataSourceException("odata", "The response lacks the required header " + requireHeader + ".");
            }
            int bom = data.length >= 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB && data[2] == (byte) 0xBF ? 3 : 0;
            String text = new String(data, bom, data.length - bom, Charset.forName(ConfigUtil.defaultIfEmpty(charset, "utf-8")));
            if (text.trim().startsWith("{")) {
                listener.session.setAttribute(RequestUtils.LAST_RESPONSE, text);
            }
            listener.read(text);
            listener.process();
        } catch (DataSourceException ex) {
            error = ex;
        } catch (RuntimeException ex) {
            error = ExceptionWrapper.wrap(ex);
        }
    }
}
