package MiraRio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The scalar SQL functions of a connection, by name in any case: those registered here, then those of the parent
 * registry (the connection's own, when it has one).
 */
public class FunctionRegistry implements FunctionResolver {
    private final Map<String, ScalarFunction> functions = new TreeMap<String, ScalarFunction>(String.CASE_INSENSITIVE_ORDER);
    private final FunctionRegistry parent;

    public FunctionRegistry(Connection2 connection, FunctionRegistry parent) {
        this.parent = parent;
    }

    /** Registers the driver's built-in functions: it has none (COUNT is evaluated by TableReader). */
    public void registerDefaults() {
    }

    public void register(ScalarFunction function) throws Exception {
        functions.put(function.getName(), function);
    }

    /** The functions a statement can call: the same for every statement. */
    public FunctionResolver forStatement(Statement2 statement) {
        return this;
    }

    @Override
    public ScalarFunction getFunction(String name) {
        ScalarFunction function = functions.get(name);
        return function == null && parent != null ? parent.getFunction(name) : function;
    }
}
