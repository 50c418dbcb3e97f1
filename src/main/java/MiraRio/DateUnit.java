package MiraRio;

/**
 * Units of date and time values.
 */
public enum DateUnit
{
    /**
     * Unit is years.
     */
    YEAR,

    /**
     * Unit is quarters.
     */
    QUARTER,

    /**
     * Unit is months.
     */
    MONTH,

    /**
     * Unit is weeks.
     */
    WEEK,

    /**
     * Unit is days.
     */
    DAY,

    /**
     * Unit is hours.
     */
    HOUR,

    /**
     * Unit is minutes.
     */
    MINUTE,

    /**
     * Unit is seconds.
     */
    SECOND,

    /**
     * Unit is milliseconds.
     */
    MILLISECOND,

    /**
     * Unit is microseconds.
     */    
    MICROSECOND,
}
