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
  private void linkAfter(ListNode lastItem, ListNode e)
  {
    size += 1;
    if ((head == null) || (tail == null) || (lastItem == null))
    {
      prepend(e);
      return;
    }
    ListNode next = lastItem.getNext();
    lastItem.setNext(e);
    e.setNext(next);
    e.setPrevious(lastItem);
    if (next == null) {
      tail = e;
    } else {
      next.setPrevious(e);
    }
  }
  
  private void prepend(ListNode e)
  {
    if (head == null)
    {
      head = (this.tail = e);
      e.setPrevious(null);
      e.setNext(null);
    }
    else
    {
      ListNode oldHead = head;
      e.setNext(oldHead);
      e.setPrevious(null);
      oldHead.setPrevious(e);
      head = e;
    }
  }
}
