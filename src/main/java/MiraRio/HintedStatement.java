package MiraRio;

/**
 * A statement that carries hints for running it.
 */
public interface HintedStatement {
    /**
     * Callers must cast the result to the hints type they expect.
     */
    Object getHints();
}
