package MiraRio;

/** What the installed security providers allow. */
class CryptoSupport {
    /** Whether a Triple DES (DESede) cipher can be had. */
    static boolean allowsTripleDes() {
        try {
            javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
            return true;
        } catch (java.security.GeneralSecurityException ex) {
            return false;
        }
    }
}
