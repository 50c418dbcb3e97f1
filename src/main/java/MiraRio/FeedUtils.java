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

    /** The feed read from a URL (a cache file); the cache file is the FeedCache's own. */
    public static FeedSource createSource(String url, String cacheFile) {
        return new UrlFeedSource(url);
    }

    /** The feed of the op named name, run from the script at url with the writer's current query as its input. */
    public static FeedSource createWriterSource(FeedWriter writer, String url, final String name) {
        return (w, flag) -> w.call(name, w.getQuery(), null, null, w.createItem());
    }

    /** The item's values as a URL query string: a=1&b=2 (URL-encoded). */
    public static String buildQueryString(RsbItem item) {
        StringBuilder sb = new StringBuilder();
        for (Enumeration e = keys(item.getAttributes()); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            for (Object value : (java.util.Vector) item.getAttributes().get(name)) {
                sb.append(sb.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8))
                  .append('=').append(java.net.URLEncoder.encode((String) value, java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** Makes the folder of a cache path, so that its cache file can be kept there. */
    public static void useCachePath(String path) {
        java.io.File folder = path == null ? null : new java.io.File(path).getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
    }

    /** The location a script was loaded from: the name of the embedded script, "" when unknown. */
    public static String resolveLocation(String location) {
        return location == null ? "" : location;
    }
}
