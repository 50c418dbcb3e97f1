package MiraRio;

/**
 * Told of the warnings of a result as its rows are read.
 */
public interface WarningListener {
    /**
     * Receives the text of one warning.
     */
    void onWarning(String message);
}
