/*
 * Keeps an ordered, growable list of MimePart entries, passing each operation to an ArrayList
 * built in the constructor.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.List;

class ItemList extends MimeBase {
	private List<MimePart> items;
	
	public ItemList() {
		super();
		this.items = new ArrayList<MimePart>();
	}
	public void clear() {
		this.items.clear();
	}
	public int size() {
		return this.items.size();
	}
	public void add(final MimePart part) {
		this.items.add(part);
	}
	public MimePart get(final int index) {
		return this.items.get(index);
	}
	/**
	 * Takes the part first and the index second, the reverse of List.set, and the index must be
	 * below size().
	 */
	public void set(final MimePart part, final int index) {
		this.items.set(index, part);
	}
}
