package MiraRio;

/**
 * The log categories the OData connector writes under.
 */
public class LogCategories {
    public static final LogCategory DEFAULT = LogCategory.DEFAULT;
}
