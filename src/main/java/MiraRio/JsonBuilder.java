/*
 * Builds a JSON document from path and value pairs, then writes it as text. put splits each path
 * into steps with JsonResultParser.steps and walks down from the root map. A plain step moves into
 * a map and an indexed step into a list, creating either one as needed, and the last step stores
 * the value. toString writes the root with JsonResultParser's shared Jackson mapper, so key order
 * follows the order of the puts.
 */
package MiraRio;

import com.fasterxml.jackson.core.JsonProcessingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON document by paths such as "/json/@odata.id" or "/json/addLicenses[0]/skuId" ("/json" is the
 * document itself); objects and arrays on the way are made as needed.
 */
public class JsonBuilder {
    private final Map<String, Object> root = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public void put(String path, String value, PropertyType type) throws DataSourceException {
        // A value not typed STRING is read as JSON text, so "5" becomes a number and "true" a
        // boolean. Text that is not valid JSON throws DataSourceException.
        Object v = type == PropertyType.STRING ? value : JsonResultParser.read(value);
        String[] steps = JsonResultParser.steps(path);
        Map<String, Object> current = root;
        for (int i = 0; i < steps.length; i++) {
            boolean last = i == steps.length - 1;
            String name = steps[i];
            int bracket = name.indexOf('[');
            if (bracket < 0) {
                if (last) {
                    current.put(name, v);
                } else {
                    // Any value already under this name that is not a map is replaced by an empty
                    // map and lost.
                    if (!(current.get(name) instanceof Map)) {
                        current.put(name, new LinkedHashMap<String, Object>());
                    }
                    current = (Map<String, Object>) current.get(name);
                }
                continue;
            }
            int index = Integer.parseInt(name.substring(bracket + 1, name.indexOf(']')));
            name = name.substring(0, bracket);
            if (!(current.get(name) instanceof List)) {
                current.put(name, new ArrayList<Object>());
            }
            List<Object> list = (List<Object>) current.get(name);
            // The list is padded with nulls up to the index: on an empty list, index 2 adds three
            // nulls, so slots 0 and 1 are written as JSON null.
            while (list.size() <= index) {
                list.add(null);
            }
            if (last) {
                list.set(index, v);
            } else {
                if (!(list.get(index) instanceof Map)) {
                    list.set(index, new LinkedHashMap<String, Object>());
                }
                current = (Map<String, Object>) list.get(index);
            }
        }
    }

    @Override
    public String toString() {
        return write(root);
    }

    static String write(Object value) {
        try {
            return JsonResultParser.MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
