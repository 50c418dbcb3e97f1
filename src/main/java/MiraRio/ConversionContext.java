package MiraRio;

/**
 * How a sync job's values are written as text: the date pattern (none: yyyy-MM-dd) and the time zone dates are
 * written in (none: the JVM's).
 */
public class ConversionContext {
    public String datePattern;
    public java.util.TimeZone formatContext;
}
