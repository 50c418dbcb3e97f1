/*
 * Callback contract taking two messages, a URL, content type, headers, body bytes and all
 * responses.
 */
package MiraRio;

import java.util.Vector;

interface ResponseHandler
 {
    public abstract void handleResponse(HttpMessage input, HttpMessage output, String url, String contentType, Vector<String> responseHeaders, byte[] data, Vector<byte[]> allResponses);
}
