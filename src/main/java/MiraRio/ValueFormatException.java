package MiraRio;

/**
 * A value that can't be read as the type asked for.
 */
public class ValueFormatException extends DataSourceException {
    public ValueFormatException(String message) {
        super("ValueFormat", message);
    }
}
