package MiraRio;

/**
 * The unchecked error of the component classes: a numeric code and a message.
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        super(ConfigUtil.getMessage(cause), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
