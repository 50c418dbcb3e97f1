/*
 * Holds a shared zero-length byte array for callers needing an empty byte value.
 */
package MiraRio;

class BinaryConstants {
	public final static byte[] EMPTY = new byte[0];
}
