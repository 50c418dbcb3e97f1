package MiraRio;

public class RemotingException
	extends RuntimeException
{
	private int code = 0;

	public RemotingException(Throwable t, int _code, String value)
	{
		super(value, t);
		code = _code;
	}

	public RemotingException(int code, String value)
	{
		this(null, code, value);
	}

	public RemotingException(String value)
	{
		this(0, value);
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
