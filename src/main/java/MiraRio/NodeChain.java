/*
 * Doubly linked chain of ListNode elements that tracks head, tail and a size count. Every node
 * added is given this chain as its owner.
 */
package MiraRio;

class NodeChain
  extends ListNode
{
  private ListNode head = null;
  private ListNode tail = null;
  private int size = 0;
  
  public int getSize()
  {
    return size;
  }
  
  public ListNode getHead()
  {
    return head;
  }
  
  public ListNode getTail()
  {
    return tail;
  }
  
  public int getDepth()
  {
    return 0;
  }
  
  public void append(ListNode node)
  {
    node.setOwner(this);
    linkAfter(tail, node);
  }
  
  /**
   * idx is 1-based. 1 prepends. Otherwise the walk stops at node idx-1 and links after it, so idx
   * 2 goes after head. An idx of 0 or less, or one past the end such as 10 on three nodes, appends
   * at the tail.
   */
  public void insert(ListNode node, int idx)
  {
    node.setOwner(this);
    if (idx == 1) {
      prepend(node);
      size++;
    } else {
      ListNode anchor = head;
      for (int i = 2; (i < idx) && (anchor != null); i++) {
        anchor = anchor.getNext();
      }
      linkAfter(((idx > 1) && (anchor != null)) ? anchor : tail, node);
    }
  }
  
  // falls back to prepend when the chain is empty or no anchor node is given
  private void linkAfter(ListNode anchor, ListNode node)
  {
    // size is counted here even when falling back to prepend, which does not count. The idx 1 path
    // in insert counts on its own.
    size += 1;
    if ((head == null) || (tail == null) || (anchor == null))
    {
      prepend(node);
      return;
    }
    ListNode next = anchor.getNext();
    anchor.setNext(node);
    node.setNext(next);
    node.setPrevious(anchor);
    if (next == null) {
      tail = node;
    } else {
      next.setPrevious(node);
    }
  }
  
  private void prepend(ListNode node)
  {
    if (head == null)
    {
      head = tail = node;
      node.setPrevious(null);
      node.setNext(null);
    }
    else
    {
      ListNode oldHead = head;
      node.setNext(oldHead);
      node.setPrevious(null);
      oldHead.setPrevious(node);
      head = node;
    }
  }
}
