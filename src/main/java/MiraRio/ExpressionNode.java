package MiraRio;

/**
 * An expression that stands for a call (a function) rather than a stored value.
 */
public interface ExpressionNode {
}
