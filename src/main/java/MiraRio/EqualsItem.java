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
    
    tagName = NAMES.resolve(this.element);
    compareValue = null;
    
    String caseType = null;
    Enumeration children = this.element.attributes.elements();
    while (children.hasMoreElements())
    {
      ScriptAttribute el = (ScriptAttribute)children.nextElement();
      String eln = el.getName();
      String elv = el.getValue();
      if (eln.equalsIgnoreCase("attr")) {
        attrExpr = new ScriptExpression(elv, this.element);
      } else if (eln.equalsIgnoreCase("action")) {
        action = elv;
      } else if (eln.equalsIgnoreCase("item")) {
        itemExpression = new ScriptExpression(elv, this.element);
      } else if (eln.equalsIgnoreCase("value")) {
        valueExpr = new ScriptExpression(elv, this.element);
      } else if (eln.equalsIgnoreCase("case")) {
        caseType = elv;
      } else {
        throw new ScriptException(tagName, "Unknown attribute " + eln + ".", this.element);
      }
    }
    operation = "equals";
    if ((caseType != null) && ((caseType.equalsIgnoreCase("ignore")) || (caseType.equalsIgnoreCase("insensitive")))) {
      operation = "equalsignorecase";
    }
    if ((attrExpr == null) || (valueExpr == null)) {
      throw new ScriptException(tagName, "Attribute 'attr' and 'value' must be specified for " + tagName + ".", this.element);
    }
  }
  
  public String getTagName()
  {
    return tagName;
  }
}
