package MiraRio;

import java.util.Enumeration;

class EqualsItem
  extends ScriptOperation
{
  static final TagNames NAMES = new TagNames(new String[] { "equals", "rsb:equals", "api:equals", "arc:equals", "equal" });
  private String tagName = null;
  
  public EqualsItem(ScriptNode node)
    throws ScriptException
  {
    this.node = node;
    
    tagName = NAMES.resolve(this.node);
    target = null;
    
    String caseType = null;
    Enumeration children = this.node.attributes.elements();
    int i = 0;
    while (children.hasMoreElements())
    {
      ScriptAttribute el = (ScriptAttribute)children.nextElement();
      String eln = el.getName();
      String elv = el.getValue();
      if (eln.equalsIgnoreCase("attr")) {
        attrExpr = new ScriptExpression(elv, this.node);
      } else if (eln.equalsIgnoreCase("action")) {
        action = elv;
      } else if (eln.equalsIgnoreCase("item")) {
        itemExpr = new ScriptExpression(elv, this.node);
      } else if (eln.equalsIgnoreCase("value")) {
        valueExpr = new ScriptExpression(elv, this.node);
      } else if (eln.equalsIgnoreCase("case")) {
        caseType = elv;
      } else {
        throw new ScriptException(tagName, "Unknown attribute " + eln + ".", this.node);
      }
      i++;
    }
    operation = "equals";
    if ((caseType != null) && ((caseType.equalsIgnoreCase("ignore")) || (caseType.equalsIgnoreCase("insensitive")))) {
      operation = "equalsignorecase";
    }
    if ((attrExpr == null) || (valueExpr == null)) {
      throw new ScriptException(tagName, "Attribute 'attr' and 'value' must be specified for " + tagName + ".", this.node);
    }
  }
  
  public String getTagName()
  {
    return tagName;
  }
}
