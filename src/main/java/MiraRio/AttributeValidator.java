package MiraRio;

import java.util.HashSet;
import java.util.Vector;

/**
 * Checks a keyword's attributes: no name may be given twice under different prefixes (e.g. title and rsb:title).
 */
public class AttributeValidator {
    public static void validate(Vector<ScriptAttribute> attributes) throws ScriptException {
        HashSet<String> seen = new HashSet<String>();
        for (ScriptAttribute attribute : attributes) {
            // An attribute with the "other" prefix is keyed by its qualified name. The rest are
            // keyed by their lowercased local name, so title and RSB:Title collide.
            if (!seen.add(attribute.getPrefix().equals("other") ? attribute.getQualifiedName() : attribute.getName().toLowerCase())) {
                throw new ScriptException("rsb:info", "The attribute " + attribute.getName() + " is given twice.", (ScriptElement) null);
            }
        }
    }
}
