package MiraRio;

/**
 * The schema a query is normalized against (Query.normalize).
 */
public class SchemaContext {
}
