package MiraRio;

/**
 * A column of a CREATE TABLE statement: its name, type name, size and scale (as text), and whether it is a key and
 * takes nulls.
 */
public class ColumnSpec {
    public String name;
    public String size;
    public String scale;
    public String typeName;
    public boolean key;
    public boolean nullable;
}
