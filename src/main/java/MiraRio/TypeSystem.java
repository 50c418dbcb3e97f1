package MiraRio;

/**
 * The type system of a connection's data source: named only as the type of Connection2.getTypeSystem(); the driver has none apart from java.sql.Types.
 */
public interface TypeSystem {
}
