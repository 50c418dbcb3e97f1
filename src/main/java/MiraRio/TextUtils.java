/*
 * String helpers: null-safe case-insensitive comparison, lowercasing under the root locale, and
 * mapping hash algorithm names or dotted identifiers to one canonical lowercase name.
 */
package MiraRio;

import java.util.Locale;

class TextUtils
{
  /**
   * A locale with an empty language is the root locale, so lowercasing does not depend on the
   * default locale.
   */
  private static final Locale ROOT_LOCALE = new Locale("");
  
  public static boolean equalsIgnoreCase(String a, String b)
  {
    return equalsIgnoreCase(a, b, null);
  }
  
  public static boolean equalsIgnoreCase(String a, String b, Locale locale)
  {
    // Two nulls are equal and one null never matches. Differing lengths return false before any
    // case folding.
    if ((a == null) || (b == null)) {
      return (a == null) && (b == null);
    }
    if (a.length() != b.length()) {
      return false;
    }
    if (locale == null)
    {
      return a.equalsIgnoreCase(b);
    }
    // With a locale, the strings are compared exactly, then lowercased, then lowercased and
    // uppercased again, so letters that fold differently in one direction can still match.
    if (a.equals(b)) {
      return true;
    }
    String aLower = a.toLowerCase(locale);
    String bLower = b.toLowerCase(locale);
    if (aLower.equals(bLower)) {
      return true;
    }
    return aLower.toUpperCase(locale).equals(bLower.toUpperCase(locale));
  }
  
  public static String toLowerCaseRoot(String s)
  {
    if (s != null) {
      return s.toLowerCase(ROOT_LOCALE);
    }
    return null;
  }
  
  public static String normalizeHashAlgorithm(String hashAlgorithm)
  {
    String normalized = null;
    // null is treated like an empty name and yields "".
    if (hashAlgorithm == null) {
      hashAlgorithm = "";
    }
    String oidLower = toLowerCaseRoot(hashAlgorithm);
    if (oidLower.equals("")) {
      // "SHA256" lowercases to sha256 and returns sha-256. "SHA-1" returns sha1. Unknown names
      // throw ApiException with code 1099.
      normalized = "";
    } else if ((oidLower.equals("sha1")) || (oidLower.equals("sha-1")) || (oidLower.equals("1.3.14.3.2.26"))) {
      normalized = "sha1";
    } else if ((oidLower.equals("md5")) || (oidLower.equals("1.2.840.113549.2.5"))) {
      normalized = "md5";
    } else if ((oidLower.equals("sha-256")) || (oidLower.equals("sha256")) || (oidLower.equals("2.16.840.1.101.3.4.2.1"))) {
      normalized = "sha-256";
    } else if ((oidLower.equals("sha-384")) || (oidLower.equals("sha384")) || (oidLower.equals("2.16.840.1.101.3.4.2.2"))) {
      normalized = "sha-384";
    } else if ((oidLower.equals("sha-512")) || (oidLower.equals("sha512")) || (oidLower.equals("2.16.840.1.101.3.4.2.3"))) {
      normalized = "sha-512";
    } else if ((oidLower.equals("sha-224")) || (oidLower.equals("sha224")) || (oidLower.equals("2.16.840.1.101.3.4.2.4"))) {
      normalized = "sha-224";
    } else {
      throw new ApiException(1099, "Unsupported hash algorithm.");
    }
    return normalized;
  }
}
