package MiraRio;

/**
 * A property of a CSDL type: its name, its type as declared ("Edm.String", "graph.passwordProfile",
 * "Collection(graph.assignedLicense)"), whether it is a navigation property, computed by the service
 * (Core.Computed), and its Core.Description.
 */
public class ColumnEntry {
    public String name;
    public String type;
    public boolean isNavigation;
    public boolean isComputed;
    public String description;

    public boolean isCollection() {
        return type != null && type.startsWith("Collection(");
    }

    /** The type of a collection's elements; any other type as it is. */
    public static String elementType(String type) {
        return type != null && type.startsWith("Collection(") && type.endsWith(")") ? type.substring(11, type.length() - 1) : String.valueOf(type);
    }
}
