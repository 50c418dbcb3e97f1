/*
 * Callback contract for a start signal, named index reports, row advances and counts.
 */
package MiraRio;

public interface RowSink {
	public abstract void begin();
	public abstract void report(int index, String name);
	public abstract void advance(int rows);
	public abstract int count();
}
