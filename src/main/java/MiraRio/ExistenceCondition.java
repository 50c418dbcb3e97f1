package MiraRio;

import java.util.Enumeration;

class ExistenceCondition extends BaseConstraint {
	
	static final TagAliases EXISTS_NAMES = new TagAliases("exist", "rsb:exist", "api:exist", 
		"arc:exist", "exists", "notnull");
	
	private String attributeName = null;

	public ExistenceCondition(ScriptElement source)
		throws ScriptException {
		
		element = source;
		attributeName = EXISTS_NAMES.resolve(source);
		compareValue = null;
		for (Enumeration e = element.attributes.elements(); e.hasMoreElements();) {
			ScriptAttribute attr = (ScriptAttribute) e.nextElement();
			String name = attr.getName();
			String value = attr.getValue();

			if (name.equalsIgnoreCase("attr")) {
				attrExpr = new ScriptExpression(value, element);
			} else if (name.equalsIgnoreCase("action")) {
				action = value;
			} else if (name.equalsIgnoreCase("item")) {
				itemExpression = new ScriptExpression(value, element);
			} else {
				throw new ScriptException(attributeName, "Unknown attribute " +
							name + ".", element);
			}
		}
		operation = "notnull";

		if (attrExpr == null && itemExpression == null) {
			throw new
			    ScriptException(attributeName, "Attribute '" + "attr"
				+ "' must be specified for " + attributeName + ".", element);
		}
	}

	@Override
	public String getTagName() {
		return attributeName;
	}
}
