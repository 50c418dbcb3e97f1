package MiraRio;

/**
 * What a sync target takes: LIMIT in a SELECT, and catalogs in table names.
 */
public class Capabilities {
    public boolean supportsLimit;
    public boolean supportsCatalogs;
}
