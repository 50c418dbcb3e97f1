/*
 * Interface that adds further logging callbacks to Logger3, covering text and property records,
 * raw buffer dumps and mode changes.
 */
package MiraRio;

public interface LogListener2 extends Logger3 {
	void logEntry(String name, int lineNumber, String text);
	void logProperty(String name, String value);
	void logNumbered(int level, String name, int number);
	void logNamed(int level, String text);
	void logCode(int code);
	void writeBlock(int bufferSize, long offset, int len, byte[] buffer, boolean rep);
	void setMode(int modeCode);
	void setModeNamed(int modeCode, String text);
}
