package MiraRio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON: the document as maps, lists, strings, numbers (BigDecimal), booleans and nulls; values by path
 * ("/json/error/message", "/json/value[0]/id"); and rows pushed to a session, one for each object at a path.
 */
public class JsonResultParser {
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
        StringBuilder sb = new StringBuilder();
        JsonBuilder.write(value, sb);
        return sb.toString();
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
        Reader reader = new Reader(json);
        Object value = reader.value();
        reader.skipSpace();
        if (reader.pos != json.length()) {
            throw reader.error();
        }
        return value;
    }

    private static class Reader {
        final String s;
        int pos;

        Reader(String s) {
            this.s = s;
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        DataSourceException error() {
            return new DataSourceException("json", "Invalid JSON at position " + pos + ".");
        }

        boolean next(char c) {
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        Object value() throws DataSourceException {
            skipSpace();
            if (pos >= s.length()) {
                throw error();
            }
            char c = s.charAt(pos);
            if (next('{')) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                if (next('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    if (!next(':')) {
                        throw error();
                    }
                    map.put(key, value());
                } while (next(','));
                if (!next('}')) {
                    throw error();
                }
                return map;
            }
            if (next('[')) {
                List<Object> list = new ArrayList<Object>();
                if (next(']')) {
                    return list;
                }
                do {
                    list.add(value());
                } while (next(','));
                if (!next(']')) {
                    throw error();
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return new BigDecimal(s.substring(start, pos));
            } catch (NumberFormatException ex) {
                pos = start;
                throw error();
            }
        }

        String string() throws DataSourceException {
            if (pos >= s.length() || s.charAt(pos) != '"') {
                throw error();
            }
            StringBuilder sb = new StringBuilder();
            for (pos++; pos < s.length(); pos++) {
                char c = s.charAt(pos);
                if (c == '"') {
                    pos++;
                    return sb.toString();
                }
                if (c == '\\' && pos + 1 < s.length()) {
                    c = s.charAt(++pos);
                    if (c == 'u' && pos + 4 < s.length()) {
                        c = (char) Integer.parseInt(s.substring(pos + 1, pos + 5), 16);
                        pos += 4;
                    } else {
                        int k = "bfnrt".indexOf(c);
                        c = k >= 0 ? "\b\f\n\r\t".charAt(k) : c;
                    }
                }
                sb.append(c);
            }
            throw error();
        }
    }
}
