/*
 * Namespace bookkeeping for one element: an element id (-1 after reset), the element's own and
 * declared namespaces as "prefix=uri" entries, and a duplicate-free list of namespace URIs in use.
 * writeTo passes the first two lists to a NamespaceWriter, and matchesPrefix resolves a prefix
 * against the same two lists.
 */
package MiraRio;

class XmlNamespaceStack
{
	private int elementId;
	private StringList elementNs = new StringList();
	private StringList declaredNs = new StringList();
	private StringList usedNs = new StringList();

	public XmlNamespaceStack() {
		reset();
	}
	public void reset() {
		usedNs.clear();
		elementId = -1;
		elementNs.clear();
		declaredNs.clear();
	}
	public int getElementId() {
		return elementId;
	}
	public void setElementId(int id) {
		elementId = id;
	}
	public void writeTo(NamespaceWriter stream) {
		stream.writeElementNamespaces(elementNs);
		stream.writeDeclaredNamespaces(declaredNs);
	}
	public boolean matchesPrefix(String prefix, TextBuffer ns) {
		return NamespaceWriter.resolvePrefix(elementNs, declaredNs, prefix, ns);
	}
	public void addElementNs(String prefix, String ns) {
		// Entries are stored joined as "prefix=uri", e.g. prefix "x" and uri "urn:a" give
		// "x=urn:a".
		elementNs.add(prefix + "=" + ns);
	}
	public void addDeclaredNs(String prefix, String ns) {
		declaredNs.add(prefix + "=" + ns);
	}

	/**
	 * Compares by content through a TextBuffer, scanning from the front.
	 */
	public boolean isUsed(String ns) {
		TextBuffer wanted = new TextBuffer();
		wanted.set(ns);
		for (int i = 0; i < usedNs.size(); i++) {
			if (wanted.contentEquals(usedNs.get(i))) {
				return true;
			}
		}
		return false;
	}
	public int usedCount() {
		return usedNs.size();
	}
	public void addUsed(String ns) {
		if (!isUsed(ns)) {
			usedNs.add(ns);
		}
	}
	public void removeUsed(String ns) {
		TextBuffer wanted = new TextBuffer();
		wanted.set(ns);
		// Scans from the end and removes only the last match; addUsed never stores a duplicate, so
		// that match is the only one.
		for (int i = usedNs.size() - 1; i >= 0; i--) {
			if (wanted.contentEquals(usedNs.get(i))) {
				usedNs.removeAt(i);
				break;
			}
		}
	}
	public void copyUsedTo(StringList ns) {
		// Replaces the target list's contents rather than appending to them.
		ns.clear();
		for (int i = 0; i < usedNs.size(); i++) {
			ns.add(usedNs.get(i));
		}
	}

	@Override
	public String toString() {
		TextBuffer sb = new TextBuffer();
		sb.set("XmlElementId:");
		sb.append(elementId + "");

		sb.append(" UsedNS:");
		sb.append(usedNs.toString());
		sb.append(" EleNS:");
		sb.append(elementNs.toString());
		return sb.toString();
	}
}
