/*
 * Adapts a Transaction into a NodeChain node, with the fixed code "TX" and kind 5, and takes its
 * name from the transaction id.
 */
package MiraRio;

class TransactionWrapper extends NodeChain {

    private Transaction transaction;

    public TransactionWrapper(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public String getCode() {
        return "TX";
    }

    @Override
    public String getName() {
        // A null transaction given to the constructor makes this throw NullPointerException.
        return transaction.getId();
    }

    @Override
    public int getKind() {
        return 5;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * The owner and the transaction are the same wrapped object.
     */
    @Override
    public Transaction getOwner() {
        return transaction;
    }

}
