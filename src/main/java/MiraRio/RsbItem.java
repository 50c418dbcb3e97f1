/*
 * Item of named multi-valued attributes, where each name maps to a Vector of string values. It
 * carries a case-sensitivity rule, an optional namespace list for lookups and a parent link.
 * setValue and addValue parse names through FeedUtils.parseAttributeName into plain, indexed
 * (name#n, one-based) or meta forms. getValues and getValue read with case folding and a namespace
 * fallback. putValue and putValues store keys exactly as given. collectMatches reports which
 * stored names fit a parsed name pattern.
 */
package MiraRio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RsbItem
{
  /**
   * Keys are attribute names and values are Vectors of Strings. getAttributes hands out this live
   * map.
   */
  private HashMap attributes = new HashMap();
  private Vector namespaces = null;
  /**
   * Cannot change from true to false once attributes exist.
   */
  private boolean caseSensitive = false;
  
  public RsbItem(boolean caseSensitive)
  {
    this.caseSensitive = caseSensitive;
  }
  
  public static RsbItem copy(RsbItem rsbItem, boolean deep)
    throws DataSourceException
  {
    // A shallow copy shares each value Vector with the source, so a change through one item shows
    // in the other. A deep copy gives each name a new Vector.
    if (rsbItem == null) {
      return null;
    }
    RsbItem newItem = new RsbItem(rsbItem.isCaseSensitive());
    Enumeration e = FeedUtils.keys(rsbItem.attributes);
    while (e.hasMoreElements())
    {
      String attributeName = (String)e.nextElement();
      newItem.putValues(attributeName, deep ? new Vector((Vector)rsbItem.attributes.get(attributeName)) : (Vector)rsbItem.attributes.get(attributeName));
    }
    return newItem;
  }
  
  public void mergeItem(RsbItem item)
    throws DataSourceException
  {
    if (item == null) {
      return;
    }
    Enumeration e = FeedUtils.keys(item.attributes);
    while (e.hasMoreElements())
    {
      String attributeName = (String)e.nextElement();
      Vector vals = new Vector((Vector)item.attributes.get(attributeName));
      // With the same case rule, the copied Vector replaces any values already under that name.
      // Otherwise each value is written as name#1, name#2 and so on through setValue, so the name
      // is parsed under this item's rule, and errors there are ignored.
      if (item.isCaseSensitive() == isCaseSensitive()) {
        putValues(attributeName, vals);
      } else {
        for (int i = 0; i < vals.size(); i++) {
          setValue(attributeName + "#" + (i + 1), (String)vals.elementAt(i), true);
        }
      }
    }
  }
  
  public boolean isCaseSensitive()
  {
    return caseSensitive;
  }
  
  public void setCaseSensitive(boolean caseSensitive)
    throws DataSourceException
  {
    // Switching to case-sensitive is always allowed.
    if ((!caseSensitive) && (attributes.size() > 0)) {
      throw new DataSourceException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
    }
    this.caseSensitive = caseSensitive;
  }
  
  public HashMap getAttributes()
  {
    return attributes;
  }
  
  public void setAttributes(HashMap attributes)
  {
    this.attributes = attributes;
  }
  
  public Vector getNamespaces()
  {
    // The Vector is created lazily, so callers never get null.
    if (namespaces == null) {
      namespaces = new Vector();
    }
    return namespaces;
  }
  
  public void setNamespaces(Vector namespaces)
  {
    this.namespaces = namespaces;
  }
  
  public void collectMatches(AttributeName attr, HashMap result, boolean isScalar)
  {
    Enumeration e = FeedUtils.keys(attributes);
    while (e.hasMoreElements())
    {
      boolean namespaceMatches = false;
      boolean nameMatches = false;
      
      String attrName = (String)e.nextElement();
      String namespace = "";
      String localName = "";
      
      // a ':' that follows an '@' is not a namespace separator
      int colon = attrName.indexOf(':');
      // "ns:title" splits into ns and title. "@a:b" stays whole and has no namespace.
      if (colon != -1) {
        if ((attrName.indexOf('@') >= 0) && (colon > attrName.indexOf('@'))) {
          colon = -1;
        }
      }
      if (colon != -1)
      {
        namespace = attrName.substring(0, colon);
        localName = attrName.substring(colon + 1);
      }
      else
      {
        localName = attrName;
      }
      // A pattern in attr.namespace is matched against the prefix. Without one, only unprefixed
      // names match, unless supportsFeature(5) holds and the local name is "*".
      if (attr.namespace != null)
      {
        if (PatternMatcher.matches(namespace, attr.namespace)) {
          namespaceMatches = true;
        }
      }
      else
      {
        if (namespace.equals("")) {
          namespaceMatches = true;
        }
        if ((DesktopServerCheck.supportsFeature(5)) && 
          (attr.localName.equals("*"))) {
          namespaceMatches = true;
        }
      }
      if (attr.localName != null)
      {
        // Meta names match the local name as a pattern. Other names need exact, case-sensitive
        // equality.
        if (attr.isMeta)
        {
          if (PatternMatcher.matches(localName, attr.localName)) {
            nameMatches = true;
          }
        }
        else if (attr.localName.equals(localName)) {
          nameMatches = true;
        }
      }
      if ((namespaceMatches) && (nameMatches))
      {
        Vector vals = (Vector)attributes.get(attrName);
        // An indexed name with index -1 expands into one key per value, so three values under tag
        // give tag#1, tag#2 and tag#3. The map values are empty strings, and only the keys carry
        // the result.
        if ((attr.isIndexed) && (attr.index == -1))
        {
          for (int j = 0; j < vals.size(); j++) {
            result.put(attrName + "#" + (j + 1), "");
          }
        }
        else
        {
          result.put(attrName, "");
        }
      }
    }
  }
  
  public Vector getValues(String attrName)
  {
    // For case-insensitive items the name is lowercased first. The namespace fallback runs only
    // for names without a colon, and the first namespace that has the name wins.
    Vector val = (Vector)attributes.get(attrName = caseSensitive ? attrName : attrName.toLowerCase());
    if ((val == null) && (namespaces != null) && (attrName.indexOf(':') == -1)) {
      for (int i = 0; i < namespaces.size(); i++)
      {
        String ns = (String)namespaces.elementAt(i);
        val = (Vector)attributes.get(ns + ":" + attrName);
        if (val != null) {
          break;
        }
      }
    }
    return val;
  }
  
  public Object getValue(String attrName, int idx)
    throws DataSourceException
  {
    Vector values = getValues(attrName);
    if (values == null) {
      return null;
    }
    // idx is zero-based here. A negative idx is accepted only when there is at most one value, and
    // it then reads the first value. An idx past the end returns null.
    if ((values.size() > 1) && (idx < 0)) {
      throw new DataSourceException("rsb:item", "More than one value is available for the attribute '" + attrName + "'. " + "Please be explicit by using a name of the form attrname#1.");
    }
    if (idx < 0) {
      idx = 0;
    }
    return idx < values.size() ? values.get(idx) : null;
  }
  
  public boolean setValue(String attributeName, String value, boolean ignoreErrors)
    throws DataSourceException
  {
    // ignoreErrors turns invalid and meta names into a false return instead of an exception.
    AttributeName attr = FeedUtils.parseAttributeName(attributeName, caseSensitive);
    if (attr == null)
    {
      if (ignoreErrors) {
        return false;
      }
      throw new DataSourceException("rsb:item", "Invalid attribute name: '" + attributeName + "'.");
    }
    if (attr.isMeta)
    {
      if (ignoreErrors) {
        return false;
      }
      throw new DataSourceException("rsb:item", "Attribute '" + attributeName + "' is a meta attribute used to find the number of values available. It cannot be set.");
    }
    String attrName = attr.name;
    if (attr.isIndexed)
    {
      Vector values = (Vector)attributes.get(attrName);
      
      // A null value for a name that is not stored returns false without creating anything.
      if (values == null) {
        if (value == null) {
          return false;
        }
        values = new Vector();
      }
      if (value != null)
      {
        // Index -1 appends. A fixed index pads with empty strings up to that count, then
        // overwrites position index-1, so [a] with name#3=z becomes [a, "", z].
        if (attr.index == -1)
        {
          values.add(value);
        }
        else
        {
          // This check runs before padding, so this path never grows a Vector beyond 32768
          // entries.
          if (attr.index > 32768)
          {
            if (ignoreErrors) {
              return false;
            }
            throw new DataSourceException("rsb:item", "An attribute cannot hold more than 32768 values.");
          }
          for (int i = values.size(); i < attr.index; i++)
          {
            values.insertElementAt("", values.size());
          }
          values.setElementAt(value, attr.index - 1);
        }
        attributes.put(attrName, values);
      }
      else if ((values.size() >= attr.index) && (attr.index > 0))
      {
        // A null value removes entry index-1, shifts later values down, and drops the name once
        // its Vector is empty. An index out of range leaves the values unchanged.
        values.removeElementAt(attr.index - 1);
        if (values.size() == 0) {
          attributes.remove(attrName);
        }
      }
    }
    else
    {
      // A plain name replaces all its values with the one given, or is removed when value is null.
      putValue(attrName, value);
    }
    return true;
  }
  
  public void putValue(String key, String value)
  {
    // The key is stored as given, with no case folding or parsing. A null value removes the key.
    Vector val = new Vector();
    if (value != null)
    {
      val.insertElementAt(value, 0);
      attributes.put(key, val);
    }
    else
    {
      attributes.remove(key);
    }
  }
  
  public void putValues(String key, Vector values)
  {
    if (values != null) {
      // The Vector itself is stored, not a copy.
      attributes.put(key, values);
    } else {
      attributes.remove(key);
    }
  }
  
  public void addValue(String attributeName, String value)
    throws DataSourceException
  {
    // null values are ignored. Indexed and meta names are rejected, and the value is appended
    // after any existing ones.
    if (value == null) {
      return;
    }
    AttributeName attr = FeedUtils.parseAttributeName(attributeName, caseSensitive);
    if (attr == null) {
      throw new DataSourceException("rsb:item", "Invalid attribute name: '" + attributeName + "'.");
    }
    if ((attr.isMeta) || (attr.isIndexed)) {
      throw new DataSourceException("rsb:item", "Attribute '" + attributeName + "' is a meta attribute used to find the number of values available. It cannot be set.");
    }
    String attrName = attr.name;
    Vector values = (Vector)attributes.get(attrName);
    if (values == null) {
      values = new Vector();
    }
    values.add(value);
    attributes.put(attrName, values);
  }
  
  public void removeAttributes(Vector attributesToRemove)
    throws DataSourceException
  {
    if (attributesToRemove == null) {
      // Replacing the map means a map obtained earlier from getAttributes no longer reflects this
      // item.
      attributes = new HashMap();
    } else {
      for (int i = 0; i < attributesToRemove.size(); i++) {
        attributes.remove(attributesToRemove.elementAt(i));
      }
    }
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    Enumeration e = FeedUtils.keys(attributes);
    while (e.hasMoreElements())
    {
      String attrName = (String)e.nextElement();
      // Each attribute becomes one line: name=v1, v2, followed by a space and CRLF.
      sb.append(attrName).append("=");
      

      Vector values = getValues(attrName);
      for (int i = 0; i < values.size(); i++)
      {
        sb.append((String)values.get(i));
        if (i != values.size() - 1) {
          sb.append(", ");
        }
      }
      sb.append(" \r\n");
    }
    return sb.toString();
  }

  /** A case-insensitive item. */
  public RsbItem()
  {
    this(false);
  }

  public void setValue(String attributeName, String value)
    throws DataSourceException
  {
    // Unlike the three-argument form, this one always throws on invalid or meta names.
    setValue(attributeName, value, false);
  }

  private RsbItem parent = null;

  /** The item this one was made in (a keyword's input item is made in the current item). */
  public void setParent(RsbItem parent)
  {
    this.parent = parent;
  }
}
