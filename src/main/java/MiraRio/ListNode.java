package MiraRio;

/**
 * A node of a doubly linked NodeChain: its neighbours and its owner (the chain that holds it). A subclass names
 * what it holds (code, name, kind, transaction); a plain node names nothing.
 */
public abstract class ListNode {
    private ListNode next;
    private ListNode previous;
    private Object owner;

    public ListNode getNext() {
        return next;
    }

    public void setNext(ListNode next) {
        this.next = next;
    }

    public ListNode getPrevious() {
        return previous;
    }

    public void setPrevious(ListNode previous) {
        this.previous = previous;
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public String getCode() {
        return null;
    }

    public String getName() {
        return null;
    }

    public int getKind() {
        return 0;
    }

    public Transaction getTransaction() {
        return null;
    }
}
