/*
 * Builds an existence constraint from a script element. Each attribute named attr, action or item
 * (matched case-insensitively) fills an inherited field, and any other attribute is rejected. The
 * operation is always "notnull".
 */
package MiraRio;

import java.util.Enumeration;

class ExistenceCondition extends BaseConstraint {
	
	static final TagAliases EXISTS_NAMES = new TagAliases("exist", "rsb:exist", "api:exist", 
		"arc:exist", "exists", "notnull");
	
	private String tagName = null;

	public ExistenceCondition(ScriptElement source)
		throws ScriptException {
		
		element = source;
		tagName = EXISTS_NAMES.resolve(source);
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
				// Construction stops at the first unrecognised attribute, and the error carries
				// the tag alias that was resolved.
				throw new ScriptException(tagName, "Unknown attribute " +
							name + ".", element);
			}
		}
		operation = "notnull";

		// An item expression alone satisfies this check, even though the message names only attr.
		if (attrExpr == null && itemExpression == null) {
			throw new
			    ScriptException(tagName, "Attribute '" + "attr"
				+ "' must be specified for " + tagName + ".", element);
		}
	}

	@Override
	public String getTagName() {
		return tagName;
	}
}
