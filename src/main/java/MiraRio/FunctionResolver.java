package MiraRio;

/**
 * Finds the scalar SQL function of a name (FunctionRegistry).
 */
public interface FunctionResolver {
    /** The function of this name, in any case; null when there is none. */
    ScalarFunction getFunction(String name);
}
