package MiraRio;

import java.io.InputStream;
import java.net.URL;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A feed read from a URL (a cache file, file://...), in the form CacheWriter writes: the header goes to the
 * writer's output item, each item to its handler, and a written error is raised again.
 */
public class UrlFeedSource implements FeedSource {
    private final String url;

    public UrlFeedSource(String url) {
        this.url = url;
    }

    @Override
    public void read(FeedWriter writer, boolean flag) throws DataSourceException {
        Element feed;
        try (InputStream in = new URL(url).openStream()) {
            feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception ex) {
            throw new DataSourceException("rsb:cache", "Failed to read the feed at " + url + ": " + ConfigUtil.getMessage(ex));
        }
        for (Node n = feed.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element el = (Element) n;
                if (el.getTagName().equals("error")) {
                    throw new DataSourceException(el.getAttribute("code"), el.getTextContent());
                }
                RsbItem item = el.getTagName().equals("meta") ? writer.getOutputItem() : writer.createItem();
                NodeList values = el.getElementsByTagName("a");
                for (int i = 0; i < values.getLength(); i++) {
                    item.addValue(((Element) values.item(i)).getAttribute("n"), values.item(i).getTextContent());
                }
                if (el.getTagName().equals("item")) {
                    writer.getCallback().addItem(writer, item);
                }
            }
        }
    }
}
