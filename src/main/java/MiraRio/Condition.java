package MiraRio;

/**
 * An expression that is true or false (a comparison, AND, OR, NOT).
 */
public interface Condition {
}
