/*
 * Callback for log messages tagged with a numeric level and a category, plus optional arguments.
 */
package MiraRio;

public interface MessageLogger { 

	void log(int level, String category, String message, Object... args);
	
}
