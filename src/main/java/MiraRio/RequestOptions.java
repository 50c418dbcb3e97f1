package MiraRio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the JSON body of an OData read into rows pushed through the session, one for each entity: the "value" array
 * (V4), d.results or d (V2), the body itself for a single entity (singleEntity, singleton, or setcustompaths "/json"),
 * or the node at each setcustompaths path ("/json/value/"). With pushOnNavigation, the entities under that navigation
 * property are pushed instead. A row has each property under its name: a nested object's properties as p_sub, an
 * array as its JSON text, numbers and booleans as their JSON text; nulls and annotations are left out; a name equal,
 * in any case, to an input mapfrom is written as the mapto of the same index. After the rows, the session attribute
 * odata.nextLink is the response's next link (null when there is none) and odata.count its inline count.
 */
public class RequestOptions extends ResponseListener {
    public static final String NEXT_LINK = "odata.nextLink";
    public boolean singleEntity;
    public boolean singleton;
    public String pushOnNavigation;
    private String format = "";

    public RequestOptions(DatabaseSession session) {
        super(session);
    }

    /** JSON, or XML/ATOM (which this reader refuses); empty: as the body is. */
    public void setFormat(String format) {
        this.format = ConfigUtil.defaultIfEmpty(format, "");
    }

    @Override
    public void process() throws DataSourceException {
        session.setAttribute(NEXT_LINK, null);
        String text = body == null ? "" : body.trim();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("<") || ConfigUtil.equalsIgnoreCase(format, "XML") || ConfigUtil.equalsIgnoreCase(format, "ATOM")) {
            throw new DataSourceException("odata", "Only JSON responses can be read: the service must be asked for the JSON format.");
        }
        Object document = JsonResultParser.read(text);
        Map<String, String> mappings = new LinkedHashMap<String, String>();
        for (int i = 0; i < session.getPropertyCount("mapfrom") && i < session.getPropertyCount("mapto"); i++) {
            mappings.put(session.getPropertyAt("mapfrom", i).toLowerCase(), session.getPropertyAt("mapto", i));
        }
        for (Object entity : entities(document)) {
            if (!ConfigUtil.isNullOrEmpty(pushOnNavigation)) {
                Object nav = entity instanceof Map ? ((Map<?, ?>) entity).get(pushOnNavigation) : null;
                for (Object e : nav instanceof List ? (List<?>) nav : Collections.singletonList(nav)) {
                    push(e, mappings);
                }
            } else {
                push(entity, mappings);
            }
        }
        Object meta = document instanceof Map && ((Map<?, ?>) document).get("d") instanceof Map ? ((Map<?, ?>) document).get("d") : document;
        if (meta instanceof Map) {
            String next = JsonResultParser.text(member((Map<?, ?>) meta, "@odata.nextLink", "odata.nextLink", "__next"));
            if (next != null && url != null && !next.startsWith("http")) {
                next = java.net.URI.create(url).resolve(next).toString();
            }
            session.setAttribute(NEXT_LINK, next);
            session.setAttribute("odata.count", JsonResultParser.text(member((Map<?, ?>) meta, "@odata.count", "odata.count", "__count")));
        }
    }

    private List<?> entities(Object document) throws DataSourceException {
        List<Object> entities = new ArrayList<Object>();
        int paths = session.getPropertyCount("setcustompaths");
        for (int i = 0; i < paths; i++) {
            Object node = JsonResultParser.find(document, session.getPropertyAt("setcustompaths", i));
            entities.addAll(node instanceof List ? (List<?>) node : Collections.singletonList(node));
        }
        if (paths > 0) {
            return entities;
        }
        if (document instanceof List) {
            return (List<?>) document;
        }
        Map<?, ?> root = (Map<?, ?>) document;
        Object d = root.get("d");
        if (d instanceof Map && ((Map<?, ?>) d).get("results") instanceof List) {
            return (List<?>) ((Map<?, ?>) d).get("results");
        }
        if (d instanceof List) {
            return (List<?>) d;
        }
        if (d instanceof Map) {
            return Collections.singletonList(d);
        }
        if (!singleEntity && !singleton && root.get("value") instanceof List) {
            return (List<?>) root.get("value");
        }
        return Collections.singletonList(root);
    }

    private void push(Object entity, Map<String, String> mappings) throws DataSourceException {
        if (!(entity instanceof Map)) {
            return;
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        flatten("", (Map<?, ?>) entity, row);
        for (Map.Entry<String, String> value : row.entrySet()) {
            String mapped = mappings.get(value.getKey().toLowerCase());
            session.putString(mapped != null ? mapped : value.getKey(), value.getValue());
        }
        if (includeHeaders && connection != null) {
            for (Map.Entry<String, String> header : connection.getHeaders().entrySet()) {
                session.putString("header:" + header.getKey(), header.getValue());
            }
        }
        session.commit();
    }

    private static void flatten(String prefix, Map<?, ?> entity, Map<String, String> row) {
        for (Map.Entry<?, ?> member : entity.entrySet()) {
            String name = (String) member.getKey();
            Object value = member.getValue();
            if (value == null || name.startsWith("@") || name.startsWith("#") || name.startsWith("__") || name.startsWith("odata.") || name.contains("@odata.")) {
                continue;
            }
            if (value instanceof Map) {
                if (!((Map<?, ?>) value).containsKey("__deferred")) {
                    flatten(prefix + name + "_", (Map<?, ?>) value, row);
                }
            } else {
                row.put(prefix + name, JsonResultParser.text(value));
            }
        }
    }

    private static Object member(Map<?, ?> map, String... names) {
        for (String name : names) {
            if (map.get(name) != null) {
                return map.get(name);
            }
        }
        return null;
    }
}
