/*
 * Streams a feed to an output stream as small XML. The first write emits the opening feed tag and
 * a meta element built from the header, or from a new RsbItem when there is none. After that come
 * the item or error elements, and finish closes the feed. Every write is flushed at once.
 */
package MiraRio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes a feed to a cache file, the form UrlFeedSource reads back:
 * {@code <feed><meta>header</meta><item><a n="name">value</a>...</item>...<error code="c">message</error></feed>}.
 */
public class CacheWriter {
    public RsbItem header;
    public OutputStream output;
    private boolean started = false;

    public void writeItem(FeedWriter writer, RsbItem item) throws DataSourceException {
        write(element("item", item));
    }

    public void writeError(FeedWriter writer, DataSourceException error) throws DataSourceException {
        write("<error code=\"" + escape(error.getCode()) + "\">" + escape(error.getMessage()) + "</error>");
    }

    public void finish(FeedWriter writer) throws DataSourceException {
        write("</feed>");
    }

    private void write(String text) throws DataSourceException {
        try {
            // The header goes out lazily, so setting header and output any time before the first
            // write is enough; finish on a writer that wrote nothing still opens the feed first.
            if (!started) {
                started = true;
                output.write(("<feed>" + element("meta", header == null ? new RsbItem() : header)).getBytes(StandardCharsets.UTF_8));
            }
            output.write(text.getBytes(StandardCharsets.UTF_8));
            output.flush();
        } catch (IOException ex) {
            // An IO failure is reported as a DataSourceException with the rsb:cache code.
            throw new DataSourceException("rsb:cache", "Failed to write the cache: " + ConfigUtil.getMessage(ex));
        }
    }

    private static String element(String tag, RsbItem item) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (Enumeration e = FeedUtils.keys(item.getAttributes()); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // A name with several values gives one a element per value, each with the same n
            // attribute; two values under x give two <a n="x"> elements.
            for (Object value : (Vector) item.getAttributes().get(name)) {
                sb.append("<a n=\"").append(escape(name)).append("\">").append(escape((String) value)).append("</a>");
            }
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    private static String escape(String s) {
        // & is replaced first, so the & of the later &lt; and &quot; is not escaped again; null
        // becomes empty text.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
