/*
 * Configurable extraction input that records where data is extracted to and where it is read from.
 * `handleConfig` handles get and set for two boolean settings and passes every other setting to
 * the base class. Replacing the string or stream source closes any open extract stream first.
 * `writeBuffer` copies the given slice and forwards it, together with the inherited progress sink
 * and flag, to `writeData`.
 */
package MiraRio;

import java.io.InputStream;

public class ProgressingInputSource extends ComponentBase implements StreamInput
{
	private int fieldIndex = 0;
	private boolean mergeExtractedFlag = false;
	private boolean mergeExtractedData = false;

	private String destination = "";
	private String extractPath = "";
	private InputStream inputStream = null;
	private ExtractStream stream = null;
	private byte[] buffer = defaultBuffer;
	private int bufferLength = 0;

	public ProgressingInputSource(Object owner, Object parent)
	{
		super(parent);
		if (owner instanceof ComponentOwner)
			this.owner = (ComponentOwner) owner;
	}

	public void setBufferLength(int length)
	{
		bufferLength = length;
	}

	@Override
	protected String handleConfig(ConfigSetting prop) throws ApiException
	{
		// A get returns the boolean as text, and a set returns an empty string.
		if (prop.isNamed("writetoprogressevent"))
		{
			if (prop.isGet())
				return getWriteToProgressEvent() + "";
			else
			{
				setWriteToProgressEvent(prop.getBoolean());
				return "";
			}
		}
		else if (prop.isNamed("MergeExtractedData"))
		{
			if (prop.isGet())
				return mergeExtractedData + "";
			else
			{
				this.mergeExtractedData = prop.getBoolean();
				return "";
			}
		}
		else
			return super.handleConfig(prop);
	}

	/*********** INPUT ****************/
	public void setDestination(String value) throws ApiException
	{
		// When `state` equals 2 the call fails with code 125 before `destination` is changed.
		if (state == 2)
			fail(125, "Component is busy.");

		destination = normalizePath(value);
	}

	@Override
	public void setStringSource(String val) throws ApiException
	{
		super.setStringSource(val);
		closeStream();
	}

	@Override
	public void setInputStream(InputStream val)
	{
		source = val;
		closeStream();
	}

	public void setExtractPath(String path) throws ApiException
	{
		extractPath = normalizePath(path);
		// The check uses the raw `path`, not the normalized one. For example, "out" gets a
		// separator appended after normalizing, while "" stays empty.
		if (!path.equals("") && !endsWithSeparator(path))
			extractPath += separator;
	}

	@Override
	protected void closeStream()
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (Exception ex)
			{
				// Close failures are rethrown as `ApiException`, and the `finally` block still
				// clears `stream` so a later close does not retry it.
				throw new ApiException(ex);
			}
			finally
			{
				stream = null;
			}
		}
	}

	@Override
	public void writeBuffer(byte[] buffer, int index, int length)
	{
		// The copy holds exactly `length` bytes starting at `index`: index 4 with length 10 passes
		// bytes 4 through 13.
		writeData(java.util.Arrays.copyOfRange(buffer, index, index + length), length, progressSink, progressFlag);
	}

	private boolean endsWithSeparator(String path)
	{
		// An empty path counts as having no trailing separator.
		if (path.length() == 0)
			return false;

		char last = path.charAt(path.length() - 1);
		return (last == '/' || last == '\\');
	}
}
