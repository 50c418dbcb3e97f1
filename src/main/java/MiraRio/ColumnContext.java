package MiraRio;

import java.util.Hashtable;

/**
 * A property of an OData request body (insert, update): its name, Edm type and value; a complex property holds its
 * properties as children, a collection property is written as an array, a type-cast property with its type.
 */
public class ColumnContext {
    public String name;
    public String type;
    public String value;
    public boolean isCollection;
    public boolean isTypeCast;
    public Hashtable<String, ColumnContext> children;
}
