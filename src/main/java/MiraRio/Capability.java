package MiraRio;

/**
 * A capability a connection may declare (Connection2.getCapability): how its catalogs and schemas name tables, and
 * whether the data source or the driver resolves SQL functions.
 */
public enum Capability {
    SupportsOnlyCatalogOrSchema, SupportsMultipleCatalogs, SupportsMultipleSchemas, SourceResolvesFunctions
}
