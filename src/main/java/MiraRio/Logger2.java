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
        if (out != null && level <= verbosity) {
            out.println("[" + category + "] " + message);
        }
    }
}
