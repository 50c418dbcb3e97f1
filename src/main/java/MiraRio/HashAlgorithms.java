package MiraRio;

/** Standard (JCA) names of message digests. */
class HashAlgorithms {
    /** The standard name of a digest given in any spelling ("sha256", "SHA-256") or as its OID; others unchanged. */
    static String canonicalName(String name) {
        switch (name.replace("-", "").toUpperCase(java.util.Locale.ROOT)) {
            case "MD5": case "1.2.840.113549.2.5": return "MD5";
            case "SHA": case "SHA1": case "1.3.14.3.2.26": return "SHA-1";
            case "SHA224": case "2.16.840.1.101.3.4.2.4": return "SHA-224";
            case "SHA256": case "2.16.840.1.101.3.4.2.1": return "SHA-256";
            case "SHA384": case "2.16.840.1.101.3.4.2.2": return "SHA-384";
            case "SHA512": case "2.16.840.1.101.3.4.2.3": return "SHA-512";
            default: return name;
        }
    }
}
