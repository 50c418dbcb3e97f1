/*
 * Builds and sends one HTTP request at a time over HttpURLConnection. The URL, content type,
 * authorization, extra header lines and a body slice are set beforehand, and execute sends them
 * with a method code. The reply text goes into a shared buffer and, when the response format is 1,
 * into jsonParser, where hasXPath and getXPathText read it later. reset and finishRequest clear
 * the settings that belong to one request. computeHash is a separate helper that makes a plain
 * digest or an HMAC.
 */
package MiraRio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HTTP engine of a REST component (java.net.HttpURLConnection): one request at a time, JSON replies read into
 * jsonParser, and an error status handed to handleErrorResponse.
 */
public abstract class RestClient extends ComponentBase {
    /** Method codes of execute; 5 (PUT) uploads a fragment. */
    private static final String[] METHODS = {"GET", "POST", "DELETE", "HEAD", "OPTIONS", "PUT"};

    protected int fragmentSize;
    protected boolean initialized;
    protected long uploadOffset;
    protected Vector queryParams = new Vector();
    protected boolean keepAlive;
    protected JsonParser jsonParser = new JsonParser();
    private String contentType = "";
    private String authorization = "";
    private String otherHeaders = "";
    private int responseFormat;
    private String url = "";
    private byte[] body = new byte[0];
    private int bodyOffset;
    private int bodyLength;
    private HttpURLConnection connection;
    private final TextBuffer response = new TextBuffer();

    protected RestClient(Object owner, Object context) {
        super(context);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /** 1: replies are JSON and are read into jsonParser. */
    public void setResponseFormat(int format) {
        responseFormat = format;
    }

    public void setAuthorization(String value) {
        authorization = value;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void reset() {
        contentType = "";
        authorization = "";
        // reset clears the content type, authorization, query parameters and extra headers, but
        // keeps the URL, body and response format.
        finishRequest();
        initialized = true;
    }

    /** Hashes data (an HMAC when key is given); the digest goes to digestState and, as hex, base64 or raw text, to out. */
    protected void computeHash(String algorithm, String key, ByteData data, ByteData digestState, boolean hex,
            boolean base64, TextBuffer out) {
        // After normalization the name is upper-cased and SHA1 becomes SHA-1, the JCA form; for
        // example "sha1" gives "SHA-1", while "SHA-256" is left unchanged.
        String name = TextUtils.normalizeHashAlgorithm(algorithm).toUpperCase().replace("SHA1", "SHA-1");
        byte[] digest;
        try {
            // An empty key selects a plain digest; any other key selects an HMAC keyed by the
            // key's bytes.
            if (key.isEmpty()) {
                digest = MessageDigest.getInstance(name).digest(data.getBytes());
            } else {
                // The Mac name drops the hyphen: SHA-256 gives HmacSHA256 and SHA-1 gives
                // HmacSHA1.
                Mac mac = Mac.getInstance("Hmac" + name.replace("-", ""));
                mac.init(new SecretKeySpec(ConfigUtil.toBytes(key), mac.getAlgorithm()));
                digest = mac.doFinal(data.getBytes());
            }
        } catch (Exception ex) {
            // An unknown algorithm or a rejected key surfaces as ApiException, so digestState and
            // out are left untouched.
            throw new ApiException(ex);
        }
        // Clearing before writing makes digestState hold only this digest.
        digestState.clear();
        digestState.writeBytes(digest);
        // hex wins when both flags are set. With neither flag, ISO-8859-1 maps each byte to one
        // char, so a 20-byte SHA-1 digest gives 20 chars.
        out.set(hex ? HexFormat.of().formatHex(digest)
                : base64 ? Base64.getEncoder().encodeToString(digest) : new String(digest, StandardCharsets.ISO_8859_1));
    }

    protected abstract void uploadFragment(ByteData fragment, long totalSize);

    /** Extra request headers, as "Name: value" lines ended by CRLF. */
    public void setOtherHeaders(String headers) {
        otherHeaders = headers;
    }

    public void addQueryParam(String name, String value) {
        queryParams.add(new KeyValue(name, value));
    }

    public void split(String text, String separator, StringList out) {
        out.clear();
        // The separator is quoted, so regex characters such as "." or "|" match literally.
        // String.split drops trailing empty parts: "a,,b," split on "," gives a, "", b.
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            out.add(part);
        }
    }

    protected abstract void sendRequest(String url, int method, byte[] body, int length, boolean checkStatus);

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestBody(byte[] body, int offset, int length) {
        this.body = body;
        bodyOffset = offset;
        bodyLength = length;
    }

    /** Sends the request; with checkStatus an error status goes to handleErrorResponse. */
    protected void execute(int method, boolean checkStatus) {
        try {
            // Each call opens a new connection and keeps it in the field so that disconnect can
            // close it.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The method code indexes METHODS (0 is GET, 5 is PUT). A code outside 0..5 throws
            // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
            connection.setRequestMethod(METHODS[method]);
            if (!contentType.isEmpty()) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (!authorization.isEmpty()) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // Each CRLF-separated line is split at its first colon, and the name and value are
            // trimmed: "X-Id: 7" sets X-Id to 7. A line without a colon, or one starting with a
            // colon, is skipped, and so is the single empty line an empty string gives.
            for (String line : otherHeaders.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            // A body is written only when its length is positive, as the bytes body[bodyOffset ..
            // bodyOffset+bodyLength). setDoOutput must come before getOutputStream.
            if (bodyLength > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body, bodyOffset, bodyLength);
            }
            int status = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null when the
            // server sent no body; that case becomes empty text.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // The reply is always decoded as UTF-8, whatever its content type.
            response.set(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // handleErrorResponse sees the raw text before any JSON parsing; if it returns
            // normally, the parse below still runs.
            if (checkStatus && status >= 400) {
                handleErrorResponse(response);
            }
            // An empty reply skips parsing, so jsonParser keeps its earlier input.
            if (responseFormat == 1 && response.length() > 0) {
                jsonParser.setInput(response.get());
                jsonParser.parse();
            }
        } catch (IOException ex) {
            throw new ApiException(ex);
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Setting the field to null makes a second disconnect do nothing.
            connection = null;
        }
    }

    public void clearResponse() {
        response.clear();
    }

    /** Forgets what belonged to the last request. */
    protected void finishRequest() {
        // Query parameters and extra headers last for one request only.
        queryParams.clear();
        otherHeaders = "";
    }

    protected abstract void handleErrorResponse(TextBuffer response);

    protected void resetJsonParser() {
        jsonParser = new JsonParser();
    }

    public String getXPathText() {
        return jsonParser.getNodeValue();
    }

    public boolean hasXPath(String path) {
        try {
            // The result is false only when setXPath throws ApiException; any path it accepts
            // gives true.
            jsonParser.setXPath(path);
            return true;
        } catch (ApiException ex) {
            return false;
        }
    }
}
