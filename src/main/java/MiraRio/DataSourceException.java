package MiraRio;

/**
 * The driver's checked error: a code (the source of the error, such as "rsb:item") and a message.
 */
public class DataSourceException extends Exception {
    private final String code;

    public DataSourceException(String code, String message) {
        super(message);
        this.code = code;
    }

    public DataSourceException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
