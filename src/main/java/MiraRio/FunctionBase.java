package MiraRio;

/**
 * The base of the formula functions (Formula) that SELECT items call by name, such as ASIN.
 */
public abstract class FunctionBase {
}
