package MiraRio;

/**
 * A value bound to a statement parameter; the name is the parameter's number ("1", "2", ...) until it is bound
 * to the procedure parameter of that name.
 */
public class ParameterValue {
    private String name;
    private final Object value;

    public ParameterValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }
}
