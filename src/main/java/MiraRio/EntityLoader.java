/*
 * Fetches the extension properties of one application with an authorized GET and parses the JSON
 * body. It flattens the body into string rows along the configured paths. Each row is passed to
 * the MetadataProvider through a proxy of the session whose getSchema returns that row. load
 * builds the request and drives delivery; walk does the flattening recursively. Each nested row
 * starts as a copy of its parent's values, so inherited columns repeat on every child row.
 */
package MiraRio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the directory extension properties of the application ExtensionPropertiesAppId
 * (GET {url}applications(appId='..')/extensionProperties) and hands them to a MetadataProvider as rows: the JSON
 * is walked along the paths (e.g. "/value/", "/value/targetObjects/"): an object's plain members fill the row, an
 * array at a listed path gives one row per element; an array of plain values at a path of collectionToTableMap
 * ("/value/targetObjects" -> "targetobject") puts each value under that name. The provider finds each row as the
 * session's result row.
 */
public class EntityLoader {
    public void load(DatabaseSession session, ResponseRow settings, Connection2 connection, MetadataProvider provider, ArrayList<String> paths,
            Hashtable<String, String> collectionToTableMap) throws Exception {
        // The settings url is joined directly to "applications", so it must end with "/". The app
        // id is URL-encoded inside the quoted key segment.
        String url = settings.get("url") + "applications(appId='" + ConfigUtil.urlEncode(connection.getProperty("ExtensionPropertiesAppId")) + "')/extensionProperties";
        // The token is refreshed before getAuthorization builds the header, so the header comes
        // from the refreshed settings.
        TokenUtils.refreshToken(settings);
        HttpRequest request = new HttpRequest(settings, RequestUtils.getLogger(session));
        request.setUrl(url);
        request.setAccept("application/json");
        request.setAuthorization(TokenUtils.getAuthorization(TokenRequest.create(settings), "GET", url));
        Object document = JsonResultParser.read(new HttpExecutor().readText(new HttpClient(request), "GET"));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // A body whose top level is not a JSON object produces no rows, so the provider is never
        // called.
        if (document instanceof Map) {
            walk((Map<?, ?>) document, "/", new LinkedHashMap<String, String>(), paths, collectionToTableMap, rows);
        }
        for (Map<String, String> values : rows) {
            // The row to fill is the ResponseRow that session.getConnection() returns; every
            // flattened value is set on it by name.
            ResponseRow row = session.getConnection();
            values.forEach(row::set);
            // The proxy sends every call except getSchema to the real session. The provider
            // therefore reads the row as its current schema row and gets the session's behavior
            // for everything else.
            provider.handleResponse((DatabaseSession) Proxy.newProxyInstance(DatabaseSession.class.getClassLoader(), new Class<?>[] {DatabaseSession.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getSchema")) {
                            return row;
                        }
                        try {
                            return method.invoke(session, args);
                        } catch (InvocationTargetException ex) {
                            // The reflective wrapper is removed, so the provider sees the
                            // exception the session itself threw.
                            throw ex.getCause();
                        }
                    }));
        }
    }

    private static void walk(Map<?, ?> object, String path, Map<String, String> parent, List<String> paths, Map<String, String> names,
            List<Map<String, String>> rows) {
        // Copying the parent keeps the values gathered on the way down, such as an item's id, on
        // every row produced beneath it.
        Map<String, String> row = new LinkedHashMap<String, String>(parent);
        List<String> children = new ArrayList<String>();
        for (Map.Entry<?, ?> member : object.entrySet()) {
            String name = (String) member.getKey();
            Object value = member.getValue();
            // A list or object is descended into only when path + name + "/" is listed. A nested
            // list or object that is not listed is neither walked nor stored.
            if ((value instanceof List || value instanceof Map) && paths.contains(path + name + "/")) {
                children.add(name);
            } else if (value != null && !name.startsWith("@") && !(value instanceof List || value instanceof Map)) {
                row.put(name, JsonResultParser.text(value));
            }
        }
        // Only a leaf object, one with no walked children, becomes a row; a parent contributes its
        // values through its children instead.
        if (children.isEmpty()) {
            rows.add(row);
        }
        for (String name : children) {
            Object value = object.get(name);
            // A walked object member is treated as a one-element list, so objects and arrays are
            // walked the same way.
            for (Object item : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
                if (item instanceof Map) {
                    walk((Map<?, ?>) item, path + name + "/", row, paths, names, rows);
                } else if (item != null) {
                    Map<String, String> leaf = new LinkedHashMap<String, String>(row);
                    // Example: with paths "/value/" and "/value/targetObjects/", the item
                    // {"id":"1","targetObjects":["User","Group"]} gives two rows, id=1 with
                    // targetobject=User and id=1 with targetobject=Group. The map renames the
                    // column; without an entry the member name is kept.
                    leaf.put(names.getOrDefault(path + name, name), JsonResultParser.text(item));
                    rows.add(leaf);
                }
            }
        }
    }
}
