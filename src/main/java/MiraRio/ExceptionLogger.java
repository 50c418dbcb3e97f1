package MiraRio;

/**
 * Reports an exception that the code catches and does not pass on.
 */
class ExceptionLogger {
    public static void log(Throwable t) {
        System.err.println(ConfigUtil.getMessage(t));
    }
}
