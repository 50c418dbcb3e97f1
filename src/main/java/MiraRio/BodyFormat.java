package MiraRio;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * How an OData request body writes a value of an Edm type: dates and times in the formats (.NET-style patterns such
 * as "yyyy-MM-dd'T'HH:mm:ss.fffzzz" are taken), converted to the timezone when one is set, and which numbers JSON
 * writes unquoted (the version's rule). A default format (the connector's own) sends a value it can't read as a date
 * unchanged; a format given to the session ("odatabodyformat") refuses it.
 */
public abstract class BodyFormat {
    protected String dateFormat;
    protected String dateTimeFormat;
    protected String timeFormat;
    protected String dateTimeOffsetFormat;
    protected String timezone;
    protected boolean isDefault;

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setFormats(String date, String dateTime, String time, String dateTimeOffset, String timezone) {
        this.dateFormat = date;
        this.dateTimeFormat = dateTime;
        this.timeFormat = time;
        this.dateTimeOffsetFormat = dateTimeOffset;
        this.timezone = timezone;
    }

    /** The pattern a value of the Edm type is written in; null when the type is no date or time. */
    protected abstract String patternFor(String edmType);

    /** JSON writes a number of this Edm type as a string. */
    protected abstract boolean quotesNumber(String edmType);

    /** The value as text for the type (a date or time in its format). */
    public String toText(String type, String value) throws DataSourceException {
        String pattern = value == null ? null : patternFor(edm(type));
        if (pattern == null) {
            return value;
        }
        try {
            ZoneId zone = ConfigUtil.isNullOrEmpty(timezone) ? ZoneOffset.UTC : ZoneId.of(timezone);
            ZonedDateTime time = read(value.trim(), zone);
            time = ConfigUtil.isNullOrEmpty(timezone) ? time : time.withZoneSameInstant(zone);
            String javaPattern = pattern.replaceAll("f", "S").replace("zzz", "xxx").replace("K", "XXX");
            return DateTimeFormatter.ofPattern(javaPattern).format(time);
        } catch (DateTimeException | IllegalArgumentException ex) {
            if (isDefault) {
                return value;
            }
            throw new DataSourceException("odata", "The value " + value + " is not a valid " + type + ": " + ConfigUtil.getMessage(ex));
        }
    }

    /** The JSON literal of the value for the type: null, true/false, a number, or a string. */
    public String toJson(String type, String value) throws DataSourceException {
        String edm = edm(type);
        if (value == null) {
            return "null";
        }
        if (edm.equals("Edm.Boolean") && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
            return value.toLowerCase();
        }
        if (edm.matches("Edm\\.(Byte|SByte|Int16|Int32|Int64|Single|Double|Decimal)") && !quotesNumber(edm) && value.trim().matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
            return value.trim();
        }
        return JsonBuilder.write(toText(type, value));
    }

    /** The Edm type of a type name (the last part of "ns.T|Edm.X"). */
    static String edm(String type) {
        return type == null ? "" : type.indexOf("Edm.") >= 0 ? type.substring(type.lastIndexOf("Edm.")) : type;
    }

    private static ZonedDateTime read(String value, ZoneId zone) {
        try {
            return OffsetDateTime.parse(value).toZonedDateTime();
        } catch (DateTimeException notOffset) {
        }
        try {
            return LocalDateTime.parse(value.replace(' ', 'T')).atZone(zone);
        } catch (DateTimeException notDateTime) {
        }
        try {
            return LocalDate.parse(value).atStartOfDay(zone);
        } catch (DateTimeException notDate) {
        }
        return LocalTime.parse(value).atDate(LocalDate.of(1970, 1, 1)).atZone(zone);
    }
}
