package MiraRio;

import java.util.ArrayList;

/**
 * General string and conversion helpers.
 */
public class ConfigUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int parseInt(String s, int defaultValue) {
        if (isNullOrEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static String[] split(String s, boolean trim, char separator) {
        return split(s, String.valueOf(separator), false, trim);
    }
    public static String getMessage(Throwable t) {
        if (t == null) {
            return null;
        }
        String message = t.getMessage();
        return isNullOrEmpty(message) ? t.toString() : message;
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : s;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The text trimmed, "" for null. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    public static java.util.Date now() {
        return new java.util.Date();
    }

    public static String[] split(String s, String separator) {
        return split(s, separator, false, false);
    }

    /** Splits s at each separator; removeEmpty drops empty parts, trim trims each part. */
    public static String[] split(String s, String separator, boolean removeEmpty, boolean trim) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int end = s.indexOf(separator); ; end = s.indexOf(separator, start)) {
            String part = s.substring(start, end < 0 ? s.length() : end);
            part = trim ? part.trim() : part;
            if (!removeEmpty || part.length() > 0) {
                parts.add(part);
            }
            if (end < 0) {
                return parts.toArray(new String[0]);
            }
            start = end + separator.length();
        }
    }

    public static long parseLong(String s) {
        return Long.parseLong(s.trim());
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return parseLong(s);
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    public static String toText(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String readString(byte[] data, int offset, int length) {
        return new String(data, offset, length, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return java.util.Arrays.copyOfRange(data, offset, offset + length);
    }

    /** Encodes s for a URL path segment or query value (a space is %20). */
    public static String urlEncode(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String[] split(String s, boolean trim, String separator) {
        return split(s, separator, false, trim);
    }

    public static String base64Encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** The bytes as text, one character per byte (ISO-8859-1). */
    public static String bytesToString(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** a from offsetA equals b from offsetB, in any case (an offset of 1 skips a prefix such as '@' or '?'). */
    public static boolean matchesName(String a, int offsetA, String b, int offsetB) {
        return a != null && b != null && offsetA <= a.length() && offsetB <= b.length()
                && a.length() - offsetA == b.length() - offsetB && a.regionMatches(true, offsetA, b, offsetB, a.length() - offsetA);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return s != null && s.length() >= suffix.length() && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** "true" in any case is true; empty is the default; anything else is false. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : "true".equalsIgnoreCase(s.trim());
    }

    public static String replaceAll(String s, String target, String replacement) {
        return s.replace(target, replacement);
    }

    /** Copies the values of the row src into the row dst; with overwrite false, a value dst has is kept. */
    public static void copySettings(ResponseRow src, ResponseRow dst, boolean overwrite) {
        RsbItem from = ((FeedItemSettings) src).getItem();
        RsbItem to = ((FeedItemSettings) dst).getItem();
        for (Object name : from.getAttributes().keySet()) {
            if (overwrite || to.getValues((String) name) == null) {
                to.putValues((String) name, new java.util.Vector((java.util.Vector) from.getAttributes().get(name)));
            }
        }
    }

    /** A random value for a single use (an OAuth 1.0a nonce). */
    public static String createNonce() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    public static String urlDecode(String s) {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Encodes s for a URL; rfc3986 encodes as percentEncode does. */
    public static String urlEncode(String s, boolean rfc3986) {
        return rfc3986 ? percentEncode(s) : urlEncode(s);
    }

    /** Reads the pairs of a form ("a=1&b=2") into names and values; flags 1 decodes the names, 2 the values. */
    public static void parseParameters(String form, java.util.Vector names, java.util.Vector values, int flags) {
        for (String pair : split(form, "&", true, false)) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            names.add((flags & 1) != 0 ? urlDecode(name) : name);
            values.add((flags & 2) != 0 ? urlDecode(value) : value);
        }
    }

    public static String base64EncodeString(String s) {
        return base64Encode(toBytes(s));
    }

    public static java.util.Date addSeconds(java.util.Date date, int seconds) {
        return new java.util.Date(date.getTime() + seconds * 1000L);
    }

    /** 1 when a is later than b, -1 when it is earlier, else 0. */
    public static int compareDates(java.util.Date a, java.util.Date b) {
        return Integer.signum(a.compareTo(b));
    }

    /** Encodes s as application/x-www-form-urlencoded (a space is "+"). */
    public static String formEncode(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Encodes s as RFC 3986 requires: only letters, digits and "-._~" stay as they are. */
    public static String percentEncode(String s) {
        return formEncode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    public static String asString(Object o) {
        return o == null ? null : o.toString();
    }

    /** part occurs in s. */
    public static boolean contains(String s, String part, boolean ignoreCase) {
        return s != null && part != null && (ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part));
    }

    /** The list holds s, in any case. */
    public static boolean contains(String[] list, String s) {
        return indexOf(list, s) > -1;
    }

    public static boolean contains(String[] list, String s, boolean ignoreCase) {
        for (String item : list) {
            if (ignoreCase ? equalsIgnoreCase(item, s) : item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(java.util.List<String> list, String s) {
        return indexOf(list.toArray(new String[0]), s) > -1;
    }

    /** The comma-separated list holds the item (its items trimmed). */
    public static boolean containsText(String list, String item, boolean ignoreCase) {
        return list != null && contains(split(list, ",", true, true), item, ignoreCase);
    }

    public static boolean containsIgnoreCase(java.util.List<String> list, String s, boolean ignoreCase) {
        return contains(list.toArray(new String[0]), s, ignoreCase);
    }

    /** s without the character at its end, when it ends with it. */
    public static String trimSuffix(String s, char c) {
        return s != null && s.endsWith(String.valueOf(c)) ? s.substring(0, s.length() - 1) : s;
    }

    /** The index of s in the list, in any case; -1 when it is not there. */
    public static int indexOf(String[] list, String s) {
        for (int i = 0; i < list.length; i++) {
            if (equalsIgnoreCase(list[i], s)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the name among the names, in any case; below 0 when it is not there. */
    public static int compareNames(String[] names, String name) {
        return indexOf(names, name);
    }

    public static String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String join(String[] parts) {
        return join(",", parts, false);
    }

    /** The parts, separated; skipEmpty leaves out the null and empty ones. */
    public static String join(String separator, String[] parts, boolean skipEmpty) {
        return String.join(separator, java.util.Arrays.stream(parts).filter(p -> !skipEmpty || !isNullOrEmpty(p)).toArray(String[]::new));
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return isNullOrEmpty(s) ? defaultValue : Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static String[] split(String s, boolean trim, String separator, boolean removeEmpty) {
        return split(s, separator, removeEmpty, trim);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isInteger(String s) {
        return !isNullOrEmpty(s) && s.matches("[-+]?\\d+");
    }

    /** a and b are the same name, in any case. */
    public static boolean matches(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** The SQL name a is b: as namesEqual. */
    public static boolean matchesIgnoreCase(String a, String b) {
        return namesEqual(a, b);
    }

    /** Two SQL names are the same: in any case, a quoted one ("x", [x], `x`) as its text. */
    public static boolean namesEqual(String a, String b) {
        return a != null && b != null && unquote(a).equalsIgnoreCase(unquote(b));
    }

    private static String unquote(String s) {
        return isQuoted(s) ? s.substring(1, s.length() - 1) : s;
    }

    public static boolean isLetterOrDigit(char c) {
        return Character.isLetterOrDigit(c);
    }

    /** s is enclosed in quotes: "", [], `` or ''. */
    public static boolean isQuoted(String s) {
        return s != null && s.length() > 1 && "\"[`'".indexOf(s.charAt(0)) >= 0 && s.charAt(s.length() - 1) == (s.charAt(0) == '[' ? ']' : s.charAt(0));
    }

    public static String toHexCode(int c) {
        return Integer.toHexString(c).toUpperCase();
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static String[] split(String s, char separator) {
        return split(s, false, separator);
    }

    /** part occurs in s, in any case. */
    public static boolean containsIgnoreCase(String s, String part) {
        return contains(s, part, true);
    }

    /** a and b are the same text, in any case. */
    public static boolean equalsText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** An optionally signed run of digits with an optional fraction (12, -3.5). */
    public static boolean isNumeric(String s) {
        return !isNullOrEmpty(s) && s.matches("[-+]?\\d+(\\.\\d+)?");
    }

    /** The number as plain text, without an exponent. */
    public static String format(java.math.BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }
}
