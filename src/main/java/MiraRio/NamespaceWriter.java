package MiraRio;

/**
 * Writes the namespace declarations of an XML element (entries "prefix=uri"; an empty prefix is the default
 * namespace) and resolves a prefix in a scope.
 */
public class NamespaceWriter {
    private final StringBuilder out;

    public NamespaceWriter(StringBuilder out) {
        this.out = out;
    }

    public void writeElementNamespaces(StringList namespaces) {
        write(namespaces);
    }

    public void writeDeclaredNamespaces(StringList namespaces) {
        write(namespaces);
    }

    private void write(StringList namespaces) {
        for (String entry : namespaces) {
            int eq = entry.indexOf('=');
            out.append(eq == 0 ? " xmlns" : " xmlns:" + entry.substring(0, eq))
                    .append("=\"").append(entry.substring(eq + 1)).append('"');
        }
    }

    /** Finds the namespace of prefix, first among the element's own namespaces, then among those declared for it. */
    public static boolean resolvePrefix(StringList elementNs, StringList declaredNs, String prefix, TextBuffer ns) {
        for (StringList list : new StringList[] {elementNs, declaredNs}) {
            for (int i = list.size() - 1; i >= 0; i--) {
                String entry = list.get(i);
                if (entry.startsWith(prefix + "=")) {
                    ns.set(entry.substring(prefix.length() + 1));
                    return true;
                }
            }
        }
        return false;
    }
}
