package MiraRio;

import java.util.ArrayList;

/**
 * An entity type or complex type of a CSDL schema: its name, base type (qualified; null when none), key property
 * names, and its own properties and navigation properties in document order.
 */
public class TableEntry {
    public String name;
    public String baseType;
    public boolean isComplex;
    public final ArrayList<String> keys = new ArrayList<String>();
    public final ArrayList<ColumnEntry> columns = new ArrayList<ColumnEntry>();
}
