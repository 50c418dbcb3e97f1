package MiraRio;

/**
 * Marks a parsed SQL query.
 */
public interface QueryElement {
}
