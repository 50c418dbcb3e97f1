package MiraRio;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Element node whose children form a doubly linked list through mFirstChild, mLastChild, mPrevious
 * and mNext, with mChildCount kept beside it.
 */
public class XmlNode extends BaseNode {


/**
     * Constructor
     * 
     * @param parent
     *            the Parent who owns this XMLNode
     * @param index
     *            position of this Node in the Parent
     */
    public XmlNode(XmlNode parent, int index)
    {
        this(parent, "", index);
    }

    /**
     * Constructor
     * 
     * @param parent
     *            the Parent XMLNode who owns this XMLNode
     * @param name
     *            the name of the Element
     * @param index
     *            the position of this node in the Parent XMLNode
     */
    public XmlNode(XmlNode parent, String name, int index)
    {
        mName = name;
        mParent = parent;
	      mIndex = index;
	      mBaseIndex = index;
    }

    public XmlNode()
    {
    }

    public void setDepth(int depth)
    {
        mDepth = depth;
    }
    
    /**
     * @return the name of the <code>XMLNode</code>
     */
    public String getName()
    {
        return mName;
    }

    /**
     * @param text
     *            the name to set for the <code>XMLNode</code>
     */
    public void setName(String text)
    {
        mName = text;
    }
    /**
     * @return the parent of the <code>XMLNode</code>
     */
    public XmlNode getParent()
    {
        return mParent;
    }

    /**
     * @return the number of children the <code>XMLNode</code>
     */
    public int getChildCount()
    {
        return mChildCount;
    }

    /**
     * @return copies of the children of the <code>XMLNode</code> in a <code>Vector</code>
     */
    public Vector getChildren()
    {
        // Copies carry only name, index and text. They have no parent and no children, so changing
        // them leaves this tree untouched.
        Vector result = new Vector(mChildCount);
        XmlNode node = mFirstChild;

        while (node != null)
        {
            XmlNode clonedChild = new XmlNode(null, node.mName, node.mIndex);

            clonedChild.setText(node.getText());
            result.add(clonedChild);
            node = node.mNext;
        }
        return result;
    }

    /**
     * Resolves the remaining path tokens starting at this node.
     * 
     * @param allPath
     *            the path tokens
     * @param dontGoDown
     *            whether the first token is matched against this node itself
     * @param isJson
     *            whether numeric predicates are zero-based
     * @return the matching node, or null
     */
    public XmlNode selectPath(StringTokenizer allPath, boolean dontGoDown,
            boolean isJson)
    {
        // Consumes one token per call and recurses on the match for the rest. Returns null if a
        // token matches nothing or its predicate is malformed. With dontGoDown, the first token
        // may name this node itself.
        XmlNode result = null;
        int fromPath = 0;
        String thisPath = allPath.nextToken();
        String predicate = "";
        int startPredicate = 0;
        int stopPredicate = 0;

        if (thisPath.equals("."))
        {
            result = this;
        } else if (thisPath.equals(".."))
        {
            result = mParent;
        } else
        {

            // let us determine predicate positions
            if ((startPredicate = thisPath.indexOf('[')) > -1)
            {
                // A '[' with no following ']' fails the whole path.
                stopPredicate = thisPath.indexOf(']', startPredicate);
                if (stopPredicate < 0)
                {
                    return null;
                }
                predicate = thisPath.substring(startPredicate + 1,
                        stopPredicate).trim();
                thisPath = thisPath.substring(0, startPredicate).trim();
            }

            // if there is a predicate, let's process it
            if (predicate.length() > 0 && mFirstChild != null)
            {
                // Only digits count as numeric, so a signed index falls to the last() branch and
                // fails there.
                if (isNumeric(predicate))
                {
                    fromPath = parseIndex(predicate);

                    // JSON indexes are zero-based
                    if (isJson)
                    {
                        // Shifts a zero-based JSON index to one-based, so "[0]" becomes 1.
                        fromPath++;
                    }

                    // The bound uses the count of all children, not only those with this name, so
                    // a later name search can still return null.
                    if ((fromPath < 1) || (fromPath > mChildCount))
                    {
                        return null;
                    }

                    if (!dontGoDown)
                    {
                        // start on the firstchild
                        XmlNode node = mFirstChild;

                        // Counts down on each child with this name and stops at the nth. For
                        // example, "item[2]" returns the second item.
                        while (node != null)
                        {
                            if (node.matchesName(thisPath))
                            {
                                fromPath--;
                            }

                            if (fromPath == 0)
                            {
                                break;
                            }

                            node = node.mNext;
                        }
                        if (node == null) return null;
                        result = node;
                        // keep the matched position
                        result.mMatchPosition = parseIndex(predicate);
                    } else
                    {
                        // With dontGoDown only position 1 is accepted. The node itself is then
                        // chosen by the name check below.
                        if (fromPath != 1)
                        {
                        	
                        	 return null;
                        }
                    }
                } else
                {
                    // A non-numeric predicate must start with last(); anything else fails.
                    if (!predicate.startsWith("last()"))
                    {
                    	return null;
                    }

                    int dec = 0;
                    int minusPos = 0;

                    // "last()-1" gives dec 1, meaning the second child with this name counting
                    // back from the end.
                    if ((minusPos = predicate.indexOf('-')) > -1)
                    {
                        String toProcess = predicate.substring(minusPos + 1).trim();

                        if (!isNumeric(toProcess))
                        {
                        	return null;
                        }

                        dec = parseIndex(toProcess);
                    }

                    XmlNode node = mLastChild;
                    // Counts all children regardless of name. Five children with last()-1 give 4.
                    int max = node.mParent.mChildCount - dec;

                    while (node != null)
                    {
                        if (node.matchesName(thisPath))
                        {
                            // Post-decrement: breaks on the match reached when dec was already 0.
                            if (dec-- == 0){
                            	 break;
                            }
                            
                        }

                        node = node.mPrevious;
                    }
                    
                    if (node == null) return null;
                    result = node;
                    result.mMatchPosition = max;
                }
            } else
            {
                // there is no predicate, we depend on "dontGoDown" to see what we
                // do
                if (!dontGoDown)
                {
                     XmlNode node = mFirstChild;
                     while (node != null)
                     {
                         if (node.matchesName(thisPath))
                         {
                     		result = node;
                     		break;
                         }else{
                      	   node = node.mNext;
                         }
                        
                     }         
                }
            }
        }
        // the first son, has the same name as me
        if (dontGoDown && matchesName(thisPath))
        {
            result = this;
        }

        // evaluating me with the next info
        if (allPath.hasMoreTokens() && (result != null))
        {
            return result.selectPath(allPath, false, isJson);
        } else
        {
            return result;
        }
    }

    /**
     * Resolves the remaining path tokens against the children of this node.
     * 
     * @param allPath
     *            the path tokens
     * @return the matching node, or null
     */
    public XmlNode selectNodes(PathTokenizer allPath)
    {
        XmlNode result = null;
        int fromPath = 0;
        String thisPath = allPath.nextToken();
        String predicate = "";
        int startPredicate = 0;
        int stopPredicate = 0;

        // "@" and "$" mean this node and ".." fails. Numeric predicates here are zero-based.
        if (thisPath.equals("@") || thisPath.equals("$"))
        {
            result = this;
        } else if (thisPath.equals(".."))// not
                                         // supported
        {
            return null;
        } else
        {

            // let us determine predicate positions
            if ((startPredicate = thisPath.indexOf("[")) > -1)
            {
                stopPredicate = thisPath.indexOf("]", startPredicate);
                if (stopPredicate < 0)
                {
                    return null;
                }
                predicate = thisPath.substring(startPredicate + 1,
                        stopPredicate).trim();
                thisPath = thisPath.substring(0, startPredicate).trim();
            }

            // if there is a predicate, let's process it
            if (predicate.length() > 0 && mFirstChild != null)
            {
                if (isNumeric(predicate))
                {
                    fromPath = parseIndex(predicate);

                    // Valid indexes run from 0 to mChildCount - 1, counted over all children.
                    if (fromPath < 0 || fromPath >= mChildCount)
                    {
                    	return null;
                    }

                        // start on the firstchild
                        XmlNode node = mFirstChild;

                        while (node != null)
                        {
                            if (node.matchesName(thisPath))
                            {
                                fromPath--;
                            }

                            // Stops when fromPath drops below zero, at the (n+1)th child with this
                            // name, so "[1]" returns the second match.
                            if (fromPath < 0)
                            {
                                break;
                            }

                            node = node.mNext;
                        }
                        if (node == null) return null;
                        result = node;
                        // keep the matched position
                        result.mMatchPosition = parseIndex(predicate);

                } else
                {
                    if (!predicate.startsWith("last()"))
                    {
                    	return null;
                    }

                    int dec = 0;
                    int minusPos = 0;

                    if ((minusPos = predicate.indexOf("-")) > -1)
                    {
                        String toProcess = predicate.substring(minusPos + 1).trim();

                        if (!isNumeric(toProcess))
                        {
                        	return null;
                        }

                        dec = parseIndex(toProcess);
                    }

                    XmlNode node = mLastChild;
                    int max = node.mParent.mChildCount - dec;

                    while (node != null)
                    {
                        if (node.matchesName(thisPath))
                        {
                            if (dec-- == 0){
                            	 break;
                            }
                        }

                        node = node.mPrevious;
                    }
                  
                    if (node == null) return null;
                    result = node;
                    result.mMatchPosition = max;
                   
                }
            } else
            {
                // there is no predicate, take the first child with this name
                     XmlNode node = mFirstChild;
                     // No predicate, or no children: take the first child with this name. With no
                     // children, result stays null.
                     while (node != null)
                     {
                         if (node.matchesName(thisPath))
                         {
                     		result = node;
                     		break;
                         }else{
                      	   node = node.mNext;
                         }
                        
                     }          
            }
        }
        // continue with the next token
        if (allPath.hasMoreTokens() && (result != null))
        {
            return result.selectNodes(allPath);
        } else
        {
            return result;
        }
    }
    
    /**
     * verifies if the Node name is as the same as expected
     * 
     * @param value
     *            expected value of the Node
     * @return true in case of success, false elsewhere
     */
    public boolean matchesName(String value)
    {
    	// An empty name or "*" matches any node. Otherwise names compare ignoring case.
    	if (value.length()==0 || value.equals("*")){
    		return true;
    	} else {
        return mName.equalsIgnoreCase(value);
    	}
    }

    // utility functions
    private static boolean isNumeric(String string)
    {
        // An empty string counts as numeric.
        boolean isNumerical = true;

        for (int i = 0; i < string.length(); i++)
        {
            isNumerical &= Character.isDigit(string.charAt(i));
        }
        return isNumerical;
    }

    private static int parseIndex(String string)
    {
        int i = 0;
        int result = 0;

        while (i < string.length())
        {
            // Expects digits only. "42" gives 4 * 10 + 2 = 42. Uses int arithmetic, so a long
            // digit string overflows without error.
            result = result * 10 + (string.charAt(i++) - '0');
        }
        return result;
    }

    /**
     * appends a child at the end of the list of the children
     * 
     * @param node
     *            the node to be added
     */
    public void appendChild(XmlNode node)
    {
        // The parent is set before linking, and the node goes after the current last child.
        node.mParent = this;
        insertAfter(mLastChild, node);
    }

    /**
     * inserts the given node after previousItem, or attaches it at the head
     * if there is no previous item or no children yet
     * 
     * @param previousItem
     *            the node after which child is inserted
     * @param child
     *            the newChild to be inserted
     */
    private void insertAfter(XmlNode previousItem, XmlNode child)
    {
        // The count rises on every path, including the prepend. An empty list or a null
        // previousItem puts the child at the head.
        mChildCount++;

        if ((mFirstChild == null) || (mLastChild == null) || (previousItem == null))
        {
            prependChild(child);
        } else
        {
            XmlNode currentNext = previousItem.mNext;

            previousItem.mNext = child;
            child.mPrevious = previousItem;
            child.mNext = currentNext;

            // Inserting after the tail makes the child the new last child.
            if (currentNext == null)
            {
                mLastChild = child;
            }
        }
    }

    /**
     * attaches the given Node to the head of the Parent XMLNode
     * 
     * @param node
     *            the node to be attached
     */
    private void prependChild(XmlNode node)
    {
        if (mFirstChild == null)
        {
            // In an empty list the node becomes both first and last, with its links cleared.
            mLastChild = node;
            mFirstChild = node;
            node.mNext = null;
            node.mPrevious = null;
        } else
        {
            node.mNext = mFirstChild;
            mFirstChild.mPrevious = node;
            mFirstChild = node;
        }
    }

    /**
     * @return the text held by the <code>XMLNode</code>
     */
    public String getText()
    {
        return mText.toString();
    }

    /**
     * @param txt
     *            the text to set for the <code>XMLNode</code> in a String
     */
    public void setText(String txt)
    {
        // Replaces the content but keeps the same buffer object.
        mText.setLength(0);
        this.mText.append(txt);
    }

    /**
     * clones this XMLNode
     * 
     * @return the cloned XMLNode
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so the text buffer and sibling and child links are
        // replaced. Children are cloned and re-appended, which points them at the copy and
        // rebuilds mChildCount from 0. The copy keeps this node's mParent.
        XmlNode copy = (XmlNode) super.clone();
        copy.mText = new StringBuffer(mText);
        copy.mPrevious = copy.mNext = copy.mFirstChild = copy.mLastChild = null;
        copy.mChildCount = 0;
        for (XmlNode node = mFirstChild; node != null; node = node.mNext)
            copy.appendChild((XmlNode) node.clone());
        return copy;
    }

    StringBuffer mText = new StringBuffer();
    private XmlNode mParent;
    private int mChildCount = 0;
    private XmlNode mPrevious;
    private XmlNode mNext;
    private String mName = "";
    private XmlNode mFirstChild;
    private XmlNode mLastChild;
    private int mMatchPosition = 0;
    private int mDepth = 0;

    /**
     * current position of this <code>XMLNode</code> in the <code>XMLNode</code> list
     */
    int mIndex;
    int mPosition;
    int mBaseIndex;             // original position
	

	

}
