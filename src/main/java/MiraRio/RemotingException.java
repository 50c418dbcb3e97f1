/*
 * Unchecked exception carrying an integer code, 0 unless given, which toString prints before the
 * message, e.g. code 42 and message "busy" give "[42] busy".
 */
package MiraRio;

public class RemotingException
	extends RuntimeException
{
	private int code = 0;

	public RemotingException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public RemotingException(int code, String message)
	{
		this(null, code, message);
	}

	public RemotingException(String message)
	{
		this(0, message);
	}

	public int getCode() {
		return code;
	}
	@Override
	public String toString() {
		return "[" + getCode() + "] " + getMessage();
	}

	public static String messageOf(Throwable t) {
		return t.getMessage();
	}
}
