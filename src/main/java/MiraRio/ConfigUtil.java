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
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                String part = s.substring(start, i);
                parts.add(trim ? part.trim() : part);
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String getMessage(Throwable t) {
        if (t == null) {
            return null;
        }
        String message = t.getMessage();
        return isNullOrEmpty(message) ? t.toString() : message;
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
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
}
