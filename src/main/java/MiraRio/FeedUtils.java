package MiraRio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Helpers of the feed and item layer.
 */
public class FeedUtils {
    /** The keys of a map, copied so that the map may change while they are read. */
    public static Enumeration keys(HashMap map) {
        return Collections.enumeration(new ArrayList(map.keySet()));
    }

    /** Takes an attribute name apart; null when it is not a valid name. */
    public static AttributeName parseAttributeName(String attributeName, boolean caseSensitive) {
        if (attributeName == null) {
            return null;
        }
        AttributeName attr = new AttributeName();
        String name = caseSensitive ? attributeName : attributeName.toLowerCase();
        int hash = name.indexOf('#');
        if (hash != -1) {
            attr.isIndexed = true;
            String index = name.substring(hash + 1);
            name = name.substring(0, hash);
            if (index.length() > 0) {
                try {
                    attr.index = Integer.parseInt(index);
                } catch (NumberFormatException ex) {
                    return null;
                }
                if (attr.index < 1) {
                    return null;
                }
            }
        }
        int colon = name.indexOf(':');
        if (colon != -1 && name.indexOf('@') >= 0 && colon > name.indexOf('@')) {
            colon = -1;
        }
        attr.localName = colon == -1 ? name : name.substring(colon + 1);
        attr.namespace = colon == -1 ? null : name.substring(0, colon);
        if (attr.localName.length() == 0 || (attr.namespace != null && attr.namespace.length() == 0)) {
            return null;
        }
        attr.name = name;
        attr.isMeta = name.indexOf('*') != -1 || name.indexOf('?') != -1;
        return attr;
    }
}
