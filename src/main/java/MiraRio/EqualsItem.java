/*
 * Builds an equality constraint from a script element that uses any of the tag aliases in NAMES.
 * The constructor reads the attr, value, item, action and case attributes into the constraint's
 * fields and chooses case-sensitive or case-insensitive comparison. It rejects unknown attributes
 * and a missing attr or value.
 */
package MiraRio;

import java.util.Enumeration;

class EqualsItem
  extends BaseConstraint
{
  static final TagAliases NAMES = new TagAliases(new String[] { "equals", "rsb:equals", "api:equals", "arc:equals", "equal" });
  private String tagName = null;
  
  public EqualsItem(ScriptElement element)
    throws ScriptException
  {
    this.element = element;
    
    // The resolved tag name appears in every error message below, so it has to be set before the
    // attribute loop.
    tagName = NAMES.resolve(this.element);
    compareValue = null;
    
    String caseType = null;
    Enumeration attributes = this.element.attributes.elements();
    while (attributes.hasMoreElements())
    {
      ScriptAttribute attr = (ScriptAttribute)attributes.nextElement();
      String name = attr.getName();
      String value = attr.getValue();
      if (name.equalsIgnoreCase("attr")) {
        attrExpr = new ScriptExpression(value, this.element);
      } else if (name.equalsIgnoreCase("action")) {
        action = value;
      } else if (name.equalsIgnoreCase("item")) {
        itemExpression = new ScriptExpression(value, this.element);
      } else if (name.equalsIgnoreCase("value")) {
        valueExpr = new ScriptExpression(value, this.element);
      } else if (name.equalsIgnoreCase("case")) {
        caseType = value;
      } else {
        throw new ScriptException(tagName, "Unknown attribute " + name + ".", this.element);
      }
    }
    operation = "equals";
    // case="ignore" or case="insensitive", compared ignoring case, selects equalsignorecase. Any
    // other case value, or none, keeps equals.
    if ((caseType != null) && ((caseType.equalsIgnoreCase("ignore")) || (caseType.equalsIgnoreCase("insensitive")))) {
      operation = "equalsignorecase";
    }
    // This check runs after the loop, so the attributes may appear in any order. item and action
    // stay optional.
    if ((attrExpr == null) || (valueExpr == null)) {
      throw new ScriptException(tagName, "Attribute 'attr' and 'value' must be specified for " + tagName + ".", this.element);
    }
  }
  
  public String getTagName()
  {
    return tagName;
  }
}
