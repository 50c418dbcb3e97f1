package MiraRio;

/**
 * How a table of a FROM list joins the one before it; NONE for the first.
 */
public enum JoinDirection {
    NONE, INNER, LEFT
}
