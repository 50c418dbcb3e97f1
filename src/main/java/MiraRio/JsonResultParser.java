package MiraRio;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON: the document as maps, lists, strings, numbers, booleans and nulls; values by path
 * ("/json/error/message", "/json/value[0]/id"); and rows pushed to a session, one for each object at a path.
 */
public class JsonResultParser {
    static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private final DatabaseSession session;
    private Hashtable pathNames = new Hashtable();

    public JsonResultParser(DatabaseSession session) {
        this.session = session;
    }

    /** Names the column that takes the JSON text of the object or array at a path (e.g. "/json/manager/"). */
    public void setPathNames(Hashtable pathNames) {
        this.pathNames = pathNames;
    }

    /**
     * Writes one row for the object at each path (one for each object when an array is there): its members of
     * plain value under their own names, its objects and arrays as JSON text under the name setPathNames gives
     * their path; with columns, only those. With push, each row is committed.
     */
    public void parse(String json, String[] columns, ArrayList<String> paths, boolean push) throws DataSourceException {
        Object document = read(json);
        for (String path : paths) {
            Object node = find(document, path);
            String prefix = path.endsWith("/") ? path : path + "/";
            List<?> rows = node instanceof List ? (List<?>) node : Collections.singletonList(node);
            for (Object row : rows) {
                if (!(row instanceof Map)) {
                    continue;
                }
                for (Map.Entry<?, ?> member : ((Map<?, ?>) row).entrySet()) {
                    Object value = member.getValue();
                    String name = (String) member.getKey();
                    if (value instanceof Map || value instanceof List) {
                        name = (String) pathNames.get(prefix + name + "/");
                    }
                    if (name != null && (columns == null || Arrays.asList(columns).contains(name))) {
                        session.putString(name, text(value));
                    }
                }
                if (push) {
                    session.commit();
                }
            }
        }
    }

    public static String getValue(String json, String path) throws DataSourceException {
        return text(find(read(json), path));
    }

    /** A value as text: a string as it is, an object or array as JSON, null as null. */
    static String text(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return JsonBuilder.write(value);
    }

    /** The steps of a path after its "json" root: "/json/a[0]/b" gives "a[0]", "b". */
    static String[] steps(String path) {
        List<String> steps = new ArrayList<String>(Arrays.asList(path.split("/")));
        steps.removeIf(String::isEmpty);
        if (!steps.isEmpty() && steps.get(0).equals("json")) {
            steps.remove(0);
        }
        return steps.toArray(new String[0]);
    }

    static Object find(Object node, String path) {
        for (String step : steps(path)) {
            int bracket = step.indexOf('[');
            String name = bracket < 0 ? step : step.substring(0, bracket);
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
            if (bracket >= 0) {
                int index = Integer.parseInt(step.substring(bracket + 1, step.indexOf(']')));
                node = node instanceof List && index < ((List<?>) node).size() ? ((List<?>) node).get(index) : null;
            }
        }
        return node;
    }

    public static Object read(String json) throws DataSourceException {
        try {
            return MAPPER.readValue(json, Object.class);
        } catch (JsonProcessingException ex) {
            throw new DataSourceException("json", "Invalid JSON: " + ex.getOriginalMessage());
        }
    }
}
