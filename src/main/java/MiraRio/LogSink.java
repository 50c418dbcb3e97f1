/*
 * Logging contract with level-based entry points, tag-keyed warn, error, info, debug, notice and
 * fatal calls, record methods that attach an action and numeric status, and a flush call.
 */
package MiraRio;

public interface LogSink {
    void log(int level, String message);

    /**
     * Structured form that adds a source, numeric code, category, detail, hint and line number to
     * the level and message.
     */
    void logDetailed(int level, String source, int code,
                     String message, String category, String detail,
                     String hint, int lineNumber);

    void warn(String tag, String message);

    void error(String tag, String message, String details);

    void info(String tag, String message, String details);

    void debug(String tag, String message, String source, String details);

    void trace(String message);

    void flush();

    void record(String tag, String action, int status, String details);

    void recordAlt(String action, String name, int code, String message);

    void notice(String tag, String message, String details);

    void fatal(String tag, String message, String details, String source);
}
