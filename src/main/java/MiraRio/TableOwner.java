package MiraRio;

/**
 * The owner of a ConnectionTables pair: named only as its type.
 */
public interface TableOwner {
}
