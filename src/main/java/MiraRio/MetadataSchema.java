package MiraRio;

import java.util.ArrayList;
import java.util.List;

/**
 * The model a service's $metadata (CSDL) describes: its schemas (tables, one per CSDL Schema, each with its entity
 * types, complex types and entity sets), and the OData version the document states. Types are found by qualified
 * name, with the schema's namespace or alias ("microsoft.graph.user", "graph.user", "Collection(graph.x)").
 */
public class MetadataSchema {
    public final ArrayList<SchemaTable> tables = new ArrayList<SchemaTable>();
    public String version;

    /** The entity or complex type of the qualified name (a Collection(...) is its element type); null when none. */
    public TableEntry findType(String qualifiedName) {
        SchemaTable schema = findSchema(qualifiedName);
        String name = ColumnEntry.elementType(qualifiedName);
        name = name.substring(name.lastIndexOf('.') + 1);
        TableEntry type = schema == null ? null : schema.entries.get(name);
        return type != null || schema == null ? type : schema.complexTypes.get(name);
    }

    /** The schema whose namespace or alias qualifies the name; null when none does. */
    public SchemaTable findSchema(String qualifiedName) {
        String name = ColumnEntry.elementType(qualifiedName);
        String qualifier = name.lastIndexOf('.') < 0 ? "" : name.substring(0, name.lastIndexOf('.'));
        for (SchemaTable schema : tables) {
            if (qualifier.equals(schema.namespace) || qualifier.equals(schema.alias)) {
                return schema;
            }
        }
        return null;
    }

    /** The properties and navigation properties of the type, those of its base types first. */
    public List<ColumnEntry> getColumns(TableEntry type) {
        List<ColumnEntry> columns = new ArrayList<ColumnEntry>();
        TableEntry base = type.baseType == null ? null : findType(type.baseType);
        if (base != null && base != type) {
            columns.addAll(getColumns(base));
        }
        columns.addAll(type.columns);
        return columns;
    }

    /** The key properties of the type (a derived type has its base type's key). */
    public List<String> getKeys(TableEntry type) {
        TableEntry base = type.baseType == null ? null : findType(type.baseType);
        return type.keys.isEmpty() && base != null && base != type ? getKeys(base) : type.keys;
    }
}
