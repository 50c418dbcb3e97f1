package MiraRio;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A virtual file received over OFTP, as its Start File command named it.
 */
public class VirtualFile {
    private final String name;
    private final String date;
    private final String time;
    private final String userData;
    private final String destination;
    private final String originator;
    private final byte[] primaryData;

    /** date is yyyyMMdd (yyMMdd before OFTP 2), time HHmmss with four digits of 1/10000 s since OFTP 2; primaryData is the file hash. */
    public VirtualFile(String name, String date, String time, String userData, String destination, String originator,
            byte[] primaryData) {
        this.name = name;
        this.date = date;
        this.time = time;
        this.userData = userData;
        this.destination = destination;
        this.originator = originator;
        this.primaryData = primaryData;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getUserData() {
        return userData;
    }

    public String getDestination() {
        return destination;
    }

    public String getOriginator() {
        return originator;
    }

    public byte[] getPrimaryData() {
        return primaryData;
    }

    /** Formats an OFTP date and time with a DateTimeFormatter pattern. */
    public static String formatDateTime(String date, String time, String format) {
        LocalDateTime at = LocalDateTime.parse((date.length() == 6 ? "20" : "") + date + time.substring(0, 6),
                DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        if (time.length() > 6) {
            at = at.plusNanos(Long.parseLong(time.substring(6)) * 100000L);
        }
        return at.format(DateTimeFormatter.ofPattern(format));
    }
}
