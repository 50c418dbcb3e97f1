package MiraRio;

/** Date helpers. */
class DateUtil {
    /** The current time in a java.text.SimpleDateFormat pattern. */
    static String formatNow(String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date());
    }
}
