/*
 * Builds the pieces of OData requests. parseCountOption maps a count setting to a CountOption.
 * buildJsonBody and buildAtomBody turn a ColumnContext tree into an entity body: they recurse
 * through jsonValue or atomValue for complex and collection properties, read navigation bindings
 * through links, and get value text from a BodyFormat. splitEntityId returns the key parts of an
 * entity id, and isBatchError tells a 4xx error from other errors. The version picks the dialect:
 * 4 and above, or any negative version, is V4; 3 up to 4 is V3; below 3 is V2. Properties are
 * written in key order, so the same columns always give the same body.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * OData helpers: the count option of a read, the JSON and ATOM bodies of an insert or update (built from the
 * ColumnContext tree of its properties), the key parts of an entity id, and which errors are a batch's.
 */
public class ODataUtils {
    /** "countonly", "true"/"inline", "inlinesinglerow" (in any case); anything else is NONE. */
    public static CountOption parseCountOption(String count) {
        // Null and blank become NONE through the empty default. For example, " Inline " trims and
        // lowercases to inline, which gives INLINE.
        switch (ConfigUtil.defaultIfEmpty(count, "").trim().toLowerCase()) {
            case "countonly": return CountOption.COUNTONLY;
            case "true": case "inline": return CountOption.INLINE;
            case "inlinesinglerow": return CountOption.INLINE_SINGLE_ROW;
            default: return CountOption.NONE;
        }
    }

    /**
     * The JSON body of an entity: its type annotation (V4 "@odata.type", V3 "odata.type", V2 "__metadata" with the
     * id as uri on update; none with excludeType or no entity name), the bindings of link ("Nav=url,..."), and the
     * properties. etag, when set, goes into the V2 __metadata.
     */
    public static String buildJsonBody(String id, String link, String etag, String ns, String entity, Hashtable<String, ColumnContext> columns,
            double version, BodyFormat format, boolean excludeType, String mode) throws DataSourceException {
        List<String> members = new ArrayList<String>();
        // The type is namespace.entity, or the entity alone without a namespace. It is null
        // without an entity, and that drops every type annotation below.
        String type = ConfigUtil.isNullOrEmpty(entity) ? null : (ConfigUtil.isNullOrEmpty(ns) ? "" : ns + ".") + entity;
        // A negative version counts as V4.
        boolean v4 = version >= 4 || version < 0;
        // V4 writes "@odata.type":"#NS.Entity" and V3 writes "odata.type":"NS.Entity"; V2 puts its
        // type inside __metadata instead.
        if (!excludeType && type != null && (v4 || version >= 3)) {
            members.add(v4 ? "\"@odata.type\":" + JsonBuilder.write("#" + type) : "\"odata.type\":" + JsonBuilder.write(type));
        }
        // V2's __metadata gathers the type, the id as uri (on update only) and the etag; it is
        // written only when at least one of these is present.
        List<String> metadata = new ArrayList<String>();
        if (!v4 && version < 3 && !excludeType && type != null) {
            metadata.add("\"type\":" + JsonBuilder.write(type));
        }
        if (!v4 && version < 3 && "update".equals(mode) && !ConfigUtil.isNullOrEmpty(id)) {
            metadata.add("\"uri\":" + JsonBuilder.write(id));
        }
        if (!v4 && version < 3 && !ConfigUtil.isNullOrEmpty(etag)) {
            metadata.add("\"etag\":" + JsonBuilder.write(etag));
        }
        if (!metadata.isEmpty()) {
            members.add("\"__metadata\":{" + String.join(",", metadata) + "}");
        }
        for (String[] binding : links(link)) {
            members.add(version >= 3 || version < 0 ? JsonBuilder.write(binding[0] + "@odata.bind") + ":" + JsonBuilder.write(binding[1])
                    : JsonBuilder.write(binding[0]) + ":{\"__metadata\":{\"uri\":" + JsonBuilder.write(binding[1]) + "}}");
        }
        // The TreeMap copy orders properties by their Hashtable key, whose iteration order is not
        // fixed.
        for (ColumnContext column : new TreeMap<String, ColumnContext>(columns).values()) {
            members.add(JsonBuilder.write(column.name) + ":" + jsonValue(column, v4, format));
        }
        return "{" + String.join(",", members) + "}";
    }

    /**
     * A column with children becomes an object, and a null leaf becomes JSON null. A collection or
     * cast whose value is JSON text is written back as JSON; a collection of plain text is split
     * at commas. Every other value goes through BodyFormat.toJson.
     */
    private static String jsonValue(ColumnContext column, boolean v4, BodyFormat format) throws DataSourceException {
        if (column.children != null) {
            List<String> members = new ArrayList<String>();
            if (column.isTypeCast) {
                // V4 annotates a cast inline with "@odata.type"; V2 and V3 nest the type in
                // __metadata.
                members.add(v4 ? "\"@odata.type\":" + JsonBuilder.write("#" + column.type) : "\"__metadata\":{\"type\":" + JsonBuilder.write(column.type) + "}");
            }
            for (ColumnContext child : new TreeMap<String, ColumnContext>(column.children).values()) {
                members.add(JsonBuilder.write(child.name) + ":" + jsonValue(child, v4, format));
            }
            String object = "{" + String.join(",", members) + "}";
            // A collection with child columns is written as a one-item array of that single
            // object.
            return column.isCollection ? "[" + object + "]" : object;
        }
        if (column.value == null) {
            return "null";
        }
        if (column.isCollection || column.isTypeCast) {
            Object parsed = null;
            try {
                // Only text that starts with [ or { is parsed. A parse failure leaves parsed null,
                // and the value is then handled as plain text.
                parsed = column.value.trim().startsWith("[") || column.value.trim().startsWith("{") ? JsonResultParser.read(column.value) : null;
            } catch (DataSourceException notJson) {
                // a plain value: written as the type says
            }
            // A cast whose value is a JSON object gets the type member first and then the object's
            // own members; a type member already in the value overwrites the cast's type but keeps
            // the first position.
            if (column.isTypeCast && parsed instanceof Map) {
                Map<String, Object> object = new java.util.LinkedHashMap<String, Object>();
                object.put(v4 ? "@odata.type" : "odata.type", (v4 ? "#" : "") + column.type);
                object.putAll((Map<String, Object>) parsed);
                return JsonBuilder.write(object);
            }
            if (column.isCollection) {
                if (parsed instanceof List) {
                    return JsonBuilder.write(parsed);
                }
                List<String> items = new ArrayList<String>();
                // Each comma-separated item is formatted by itself, so the format decides whether
                // items are quoted; for example, a V2 Edm.Int64 collection gets quoted numbers.
                for (String item : ConfigUtil.split(column.value, true, ",", true)) {
                    items.add(format.toJson(column.type, item));
                }
                return "[" + String.join(",", items) + "]";
            }
        }
        // Plain scalars end here, as does a cast whose value is not a JSON object, and a
        // non-collection cast whose value is a JSON array.
        return format.toJson(column.type, column.value);
    }

    /** The ATOM entry of an entity: its category (type), links (link "Nav=url,..."), and properties as m:properties. */
    public static String buildAtomBody(String id, String link, String etag, String ns, String entity, Hashtable<String, ColumnContext> columns,
            double version, BodyFormat format, String mode) throws DataSourceException {
        // V4 uses the OData 4 data and metadata namespaces; older versions use the data-services
        // namespace and its /metadata child.
        boolean v4 = version >= 4 || version < 0;
        String d = v4 ? "http://docs.oasis-open.org/odata/ns/data" : "http://schemas.microsoft.com/ado/2007/08/dataservices";
        String type = (ConfigUtil.isNullOrEmpty(ns) ? "" : ns + ".") + ConfigUtil.defaultIfEmpty(entity, "");
        // The etag, escaped, becomes an m:etag attribute on entry.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"")
                .append(d).append("\" xmlns:m=\"").append(v4 ? "http://docs.oasis-open.org/odata/ns/metadata" : d + "/metadata").append("\"")
                .append(ConfigUtil.isNullOrEmpty(etag) ? "" : " m:etag=\"" + xml(etag) + "\"").append(">");
        if ("update".equals(mode) && !ConfigUtil.isNullOrEmpty(id)) {
            xml.append("<id>").append(xml(id)).append("</id>");
        }
        // updated is the current instant in ISO-8601 form; title and author name are written
        // empty.
        xml.append("<title/><updated>").append(java.time.Instant.now()).append("</updated><author><name/></author>");
        // Without an entity name no category is written, and type then holds only the namespace
        // prefix.
        if (!ConfigUtil.isNullOrEmpty(entity)) {
            xml.append("<category term=\"").append(v4 ? "#" : "").append(xml(type)).append("\" scheme=\"")
                    .append(v4 ? "http://docs.oasis-open.org/odata/ns/scheme" : d + "/scheme").append("\"/>");
        }
        for (String[] binding : links(link)) {
            // Each binding becomes a related-entry link whose rel ends in the navigation name and
            // whose href is its url, all escaped.
            xml.append("<link rel=\"").append(v4 ? "http://docs.oasis-open.org/odata/ns/related/" : d + "/related/").append(xml(binding[0]))
                    .append("\" type=\"application/atom+xml;type=entry\" title=\"").append(xml(binding[0])).append("\" href=\"").append(xml(binding[1])).append("\"/>");
        }
        xml.append("<content type=\"application/xml\"><m:properties>");
        for (ColumnContext column : new TreeMap<String, ColumnContext>(columns).values()) {
            atomValue(xml, column, v4, format);
        }
        return xml.append("</m:properties></content></entry>").toString();
    }

    /**
     * The property element is d:name. m:type is left out for an empty type and for Edm.String, and
     * a collection's type is wrapped; for example, an Edm.Int32 collection gives
     * m:type="Collection(Edm.Int32)".
     */
    private static void atomValue(StringBuilder xml, ColumnContext column, boolean v4, BodyFormat format) throws DataSourceException {
        String type = column.isCollection ? "Collection(" + column.type + ")" : column.type;
        xml.append("<d:").append(column.name).append(ConfigUtil.isNullOrEmpty(type) || "Edm.String".equals(type) ? "" : " m:type=\"" + xml(type) + "\"");
        // A leaf with no value is written as an empty element marked m:null="true".
        if (column.children == null && column.value == null) {
            xml.append(" m:null=\"true\"/>");
            return;
        }
        xml.append(">");
        if (column.children != null) {
            for (ColumnContext child : new TreeMap<String, ColumnContext>(column.children).values()) {
                atomValue(xml, child, v4, format);
            }
        } else if (column.isCollection) {
            // Outer brackets are stripped, the rest is split at commas, and outer double quotes
            // are removed from each item; for example, ["a","b"] gives the two elements a and b.
            // V4 names items m:element, older versions d:element.
            for (String item : ConfigUtil.split(column.value.replaceAll("^\\s*\\[|\\]\\s*$", ""), true, ",", true)) {
                xml.append(v4 ? "<m:element>" : "<d:element>").append(xml(format.toText(column.type, item.replaceAll("^\"|\"$", ""))))
                        .append(v4 ? "</m:element>" : "</d:element>");
            }
        } else {
            xml.append(xml(format.toText(column.type, column.value)));
        }
        xml.append("</d:").append(column.name).append(">");
    }

    /**
     * Parses "Nav=url,Nav2=url2" by splitting each part at its first '=', so a url may itself
     * contain '='. Parts with no name before '=' are skipped, and a null or empty link gives no
     * bindings.
     */
    private static List<String[]> links(String link) {
        List<String[]> bindings = new ArrayList<String[]>();
        for (String part : ConfigUtil.split(ConfigUtil.defaultIfEmpty(link, ""), true, ",", true)) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                bindings.add(new String[] {part.substring(0, eq).trim(), part.substring(eq + 1).trim()});
            }
        }
        return bindings;
    }

    /**
     * & is replaced first so the entities added after it are not escaped again; apostrophes are
     * left unchanged.
     */
    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The key parts of an entity id: ".../Customers(CustomerID='A',Region='x')" gives "CustomerID=A", "Region=x";
     * ".../Orders(5)" gives "5"; an id without parentheses is its own single part.
     */
    public static String[] splitEntityId(String id) {
        // Only the last parenthesis pair holds keys, so parentheses earlier in the path are
        // ignored. An id with no ')' after its last '(' is returned whole.
        int open = id.lastIndexOf('(');
        int close = id.lastIndexOf(')');
        if (open < 0 || close < open) {
            return new String[] {id};
        }
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        // The trailing comma lets the last key be flushed by the same branch as the others;
        // "Orders()" therefore gives one empty part.
        String keys = id.substring(open + 1, close) + ",";
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            if (c == '\'' && quoted && i + 1 < keys.length() && keys.charAt(i + 1) == '\'') {
                part.append(c); // '' is a quote inside a quoted value
                i++;
            } else if (c == '\'') {
                // Quote characters are dropped, so Note='it''s' gives Note=it's. Commas inside
                // quotes do not split a part.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                // Each part is trimmed first and then URL-decoded.
                parts.add(ConfigUtil.urlDecode(part.toString().trim()));
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** The error is a request the service refused (a 4xx status), as a failed part of a batch is. */
    public static boolean isBatchError(DataSourceException ex) {
        // A code that is not a number reads as 0 and so is no batch error; "404" is one, "500" is
        // not.
        int status = ConfigUtil.parseInt(ex.getCode(), 0);
        return status >= 400 && status < 500;
    }
}
