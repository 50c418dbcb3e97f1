/*
 * Output sink for status codes, text or binary row values tagged with table, column and type, and
 * a final result with code, message and detail.
 */
package MiraRio;

public abstract interface ResultWriter
{
	public abstract void sendStatus(int code, String message);

	public abstract void sendRow(String table, String column, String type, String value);

	public abstract void sendBinaryRow(String table, String column, String type, byte[] data);

	public abstract void sendResult(int code, String message, String detail);
}
