/*
 * Collects the collections a service answer lists, then emits them as rows. process parses the
 * response body, inherited from ResponseListener, into {name, kind, href} triples held in sets.
 * complete later filters those triples and pushes one committed session row for each, so process
 * must run first. In feed mode the names come from a FeedRequest's schema instead. Otherwise an
 * XML body is scanned for collection elements, and any other non-empty body is read as JSON.
 */
package MiraRio;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lists the collections of an OData service document (JSON {"value":[{"name","kind","url"}]} or an ATOM
 * <service> with its <collection href> elements), or, in feed mode, the one feed the URL is; complete pushes a row
 * for each: TableName, Kind, Url (absolute, against serviceUrl). A table filter keeps the names it lists (in any
 * case; "*" matches any text); sample keeps only the collections that read as tables (EntitySet, Singleton).
 */
public class EntitySetRequest extends ResponseListener {
    /**
     * Base for relative hrefs, and the feed URL when the response has no url of its own.
     */
    public String serviceUrl;
    /**
     * When set, complete drops every kind except EntitySet and Singleton.
     */
    private boolean sample;
    private boolean feedMode;
    /**
     * Name patterns, matched case-insensitively against the whole name; null or empty keeps
     * everything.
     */
    private HashSet<String> tableFilter;
    /**
     * Each entry is {name, kind, href}. process fills it and complete reads it.
     */
    private final List<String[]> sets = new ArrayList<String[]>();

    public EntitySetRequest(DatabaseSession session) {
        super(session);
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public void setTableFilter(HashSet<String> tableFilter) {
        this.tableFilter = tableFilter;
    }

    public void setFeedMode(boolean feedMode) {
        this.feedMode = feedMode;
    }

    @Override
    public void process() throws DataSourceException {
        // Cleared so that running process again does not duplicate the collections.
        sets.clear();
        // A null body is treated as empty text, which matches no branch except feed mode and so
        // yields no sets.
        String text = body == null ? "" : body.trim();
        if (feedMode) {
            FeedRequest feed = new FeedRequest(session);
            feed.setUrl(url != null ? url : serviceUrl);
            feed.read(text);
            feed.process();
            // Every entity set of the feed's first table is listed with kind EntitySet and the
            // feed's own URL.
            for (String name : feed.getSchema().tables.get(0).entitySets.keySet()) {
                sets.add(new String[] {name, "EntitySet", url != null ? url : serviceUrl});
            }
        } else if (text.startsWith("<")) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // A body containing a DOCTYPE declaration fails to parse and is reported as the
                // DataSourceException below.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // The "*" namespace matches collection elements from any namespace, so prefixed
                // and unprefixed service documents both work.
                NodeList collections = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getElementsByTagNameNS("*", "collection");
                for (int i = 0; i < collections.getLength(); i++) {
                    Element c = (Element) collections.item(i);
                    NodeList title = c.getElementsByTagNameNS("*", "title");
                    String href = c.getAttribute("href");
                    // The name is the trimmed text of the first title inside the collection, or
                    // the href when there is none. Every XML collection gets kind EntitySet.
                    sets.add(new String[] {title.getLength() > 0 ? title.item(0).getTextContent().trim() : href, "EntitySet", href});
                }
            } catch (Exception ex) {
                throw new DataSourceException("odata", "The service document is not valid XML: " + ConfigUtil.getMessage(ex), ex);
            }
        } else if (!text.isEmpty()) {
            Object value = JsonResultParser.find(JsonResultParser.read(text), "/json/value");
            // Anything at that path other than a list yields no sets.
            for (Object o : value instanceof List ? (List<?>) value : new ArrayList<Object>()) {
                Map<?, ?> set = (Map<?, ?>) o;
                // A collection without a kind is taken as an EntitySet.
                sets.add(new String[] {(String) set.get("name"), ConfigUtil.defaultIfEmpty((String) set.get("kind"), "EntitySet"), (String) set.get("url")});
            }
        }
    }

    /** Pushes a row for each collection the filters keep. */
    public void complete() throws DataSourceException {
        for (String[] set : sets) {
            // && binds tighter than ||. A collection is skipped when sampling finds a non-table
            // kind, or when the filter rejects its name.
            if (sample && !set[1].equals("EntitySet") && !set[1].equals("Singleton") || !matches(set[0])) {
                continue;
            }
            // The name stands in as the href when defaultIfEmpty finds the url empty.
            String href = ConfigUtil.defaultIfEmpty(set[2], set[0]);
            session.putString("TableName", set[0]);
            session.putString("Kind", set[1]);
            // Only an href starting with "http" is kept as is. Others are appended to serviceUrl
            // with no slash added, so a serviceUrl ending in "/" plus "People" gives its path
            // joined to People.
            session.putString("Url", href.startsWith("http") || serviceUrl == null ? href : serviceUrl + href);
            // The three values are set before each commit, which pushes them as one row.
            session.commit();
        }
    }

    private boolean matches(String name) {
        if (tableFilter == null || tableFilter.isEmpty()) {
            return true;
        }
        for (String f : tableFilter) {
            // The filter is quoted literally, and each "*" closes the quote, inserts ".*" and
            // reopens it. So "us*r" becomes \Qus\E.*\Qr\E and matches "User", while a "." in a
            // filter stays literal.
            if (name.toLowerCase().matches(("\\Q" + f.trim().toLowerCase() + "\\E").replace("*", "\\E.*\\Q"))) {
                return true;
            }
        }
        return false;
    }
}
