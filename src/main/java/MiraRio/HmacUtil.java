package MiraRio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC (RFC 2104) over the hash of a MessageDigest ("SHA1" gives HmacSHA1, "SHA-256" HmacSHA256).
 */
public class HmacUtil {
    /** The key as the HMAC takes it (the Mac pads or hashes it to the block size itself). */
    public static byte[] prepareKey(MessageDigest digest, byte[] key) {
        return key;
    }

    public static byte[] compute(MessageDigest digest, byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("Hmac" + digest.getAlgorithm().replace("-", ""));
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        return mac.doFinal(data);
    }
}
