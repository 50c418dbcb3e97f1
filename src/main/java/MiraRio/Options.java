package MiraRio;

/**
 * The options a statement runs with: at most maxRows rows (0: all).
 */
public class Options {
    public int maxRows;
}
