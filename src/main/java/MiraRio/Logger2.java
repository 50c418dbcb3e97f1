package MiraRio;

import java.io.PrintStream;

/**
 * The connection's logger: writes the lines whose level is at most the verbosity.
 */
public class Logger2 {
    private final PrintStream out;
    private final int verbosity;

    public Logger2(PrintStream out, int verbosity) {
        this.out = out;
        this.verbosity = verbosity;
    }

    public void log(int level, LogCategory category, String message) {
        write(level, String.valueOf(category), message);
    }

    /** The message is a format of the arguments ({0}, {1}, ...), as MessageCatalog formats it. */
    public void log(int level, String category, String format, Object... args) {
        write(level, category, MessageCatalog.formatMessage(format, args));
    }

    private void write(int level, String category, String message) {
        if (out != null && level <= verbosity) {
            out.println("[" + category + "] " + message);
        }
    }
}
