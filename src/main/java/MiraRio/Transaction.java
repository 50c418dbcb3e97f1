package MiraRio;

/**
 * A transaction, known by its id.
 */
public interface Transaction {
    String getId();
}
