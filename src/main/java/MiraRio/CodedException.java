/*
 * Package-private ApiException whose constructor forwards a status code and detail unchanged.
 */
package MiraRio;

class CodedException extends ApiException {
    CodedException(int statusCode, String detail) {
        super(statusCode, detail);
    }
}
