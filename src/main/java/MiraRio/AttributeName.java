package MiraRio;

/**
 * An item attribute name taken apart: [namespace:]localName[#index].
 * A name with a wildcard (* or ?) is a meta name; "name#" is indexed with index -1 (all values, or append).
 */
public class AttributeName {
    public String namespace;
    public String localName;
    public String name;
    public boolean isMeta;
    public boolean isIndexed;
    public int index = -1;
}
