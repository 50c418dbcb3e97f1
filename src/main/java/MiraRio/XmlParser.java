package MiraRio;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document and the child elements of the element at a path ("/" is the document element).
 */
public class XmlParser {
    private String input;
    private Document document;
    private Element current;

    public void reset() {
        input = null;
        document = null;
        current = null;
    }

    /** The JDK parser always checks that the document is well-formed; nothing to set. */
    public void setValidate(boolean validate) {
    }

    /** Parser settings (such as StringProcessingOptions); the standard entities are always resolved (a DOCTYPE is refused), so nothing to set. */
    public void config(String setting) {
    }

    public void setInput(String text) {
        // A new text drops the parsed document and current element, so the next find parses again.
        reset();
        input = text;
    }

    public void setXPath(String path) throws DataSourceException {
        current = find(path);
    }

    /** An element is at the path. */
    public boolean hasPath(String path) throws DataSourceException {
        return find(path) != null;
    }

    private Element find(String path) throws DataSourceException {
        try {
            // The document is parsed once, on the first find after setInput, and reused for later
            // paths.
            if (document == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Any DOCTYPE makes parsing fail, so no DTD or external entity is read.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(input)));
            }
            // XPath "/" yields the Document node, which is not an Element, so the document element
            // is taken directly.
            return path.equals("/") ? document.getDocumentElement()
                    : (Element) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODE);
        } catch (Exception ex) {
            throw new DataSourceException("xml", "Invalid XML or path " + path + ": " + ConfigUtil.getMessage(ex), ex);
        }
    }

    public int getChildCount() {
        int count = 0;
        // Only element children count; text, whitespace and comments are skipped.
        for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
            count += n.getNodeType() == Node.ELEMENT_NODE ? 1 : 0;
        }
        return count;
    }

    public String getChildName(int i) {
        return child(i).getTagName();
    }

    public String getValue(int i) {
        // The text of every descendant, joined.
        return child(i).getTextContent();
    }

    /**
     * The index counts element children only; an index out of range gives null. setXPath must run
     * first, since current is null until then.
     */
    private Element child(int index) {
        for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && index-- == 0) {
                return (Element) n;
            }
        }
        return null;
    }
}
