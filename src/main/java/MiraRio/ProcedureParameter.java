package MiraRio;

/**
 * A parameter of a procedure, as DatabaseMetaData.getProcedureColumns describes one. Direction as StoredProcedureCall
 * reads it: 1, 2 and 4 take a value; 0 (unknown), 3 and 5 receive one. Only the members the engine reads are kept.
 */
public class ProcedureParameter {
    private final String name, specificName;
    private final boolean required;
    private final Object defaultValue, description;
    private final int direction;

    public ProcedureParameter(int index, String name, String catalog, String schema, String procedureName,
            String specificName, int dataType, String typeName, int size, int precision, int scale, int nullable,
            boolean required, Object defaultValue, Object description, Integer direction) {
        this.name = name;
        this.specificName = specificName;
        this.required = required;
        this.defaultValue = defaultValue;
        this.description = description;
        this.direction = direction == null ? 0 : direction;
    }

    public String getName() {
        return name;
    }

    public int getDirection() {
        return direction;
    }

    public String getSpecificName() {
        return specificName;
    }

    public boolean isRequired() {
        return required;
    }

    /** "default" (the value used when none is given) or "desc". */
    public Object getAttribute(String attribute) {
        return "default".equalsIgnoreCase(attribute) ? defaultValue : "desc".equalsIgnoreCase(attribute) ? description : null;
    }
}
