package MiraRio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The TLS pseudo-random functions: each gives outLen bytes from a secret and label || seed.
 */
final class TlsPrf {
    /** SSL 3.0: MD5(secret || SHA-1("A" || secret || seed)) || MD5(secret || SHA-1("BB" || secret || seed)) ... */
    static byte[] computeSsl3Prf(byte[] secret, byte[] seed, int outLen) throws GeneralSecurityException {
        // Each round adds one 16-byte MD5 digest; a 48-byte outLen takes three rounds with
        // prefixes "A", "BB" and "CCC".
        MessageDigest md5 = MessageDigest.getInstance("MD5"), sha1 = MessageDigest.getInstance("SHA-1");
        byte[] out = new byte[0];
        for (int i = 1; out.length < outLen; i++) {
            byte[] prefix = new byte[i];
            Arrays.fill(prefix, (byte) ('A' + i - 1));
            sha1.update(prefix);
            sha1.update(secret);
            // md5.digest(x) adds x before finishing, so the MD5 input is secret followed by the
            // SHA-1 digest.
            md5.update(secret);
            out = TlsLabels.concat(out, md5.digest(sha1.digest(seed)));
        }
        // Whole rounds may overshoot; the copy trims the output to exactly outLen.
        return Arrays.copyOf(out, outLen);
    }

    /** TLS 1.0 and 1.1 (RFC 2246 5): P_MD5 on the first half of the secret XOR P_SHA1 on the second half. */
    static byte[] computeTls10Prf(byte[] secret, byte[] labelSeed, int outLen) throws GeneralSecurityException {
        // Rounding up makes the halves share the middle byte for an odd length: a 5-byte secret
        // gives bytes 0-2 and 2-4.
        int half = (secret.length + 1) / 2;
        byte[] out = pHash("HmacMD5", Arrays.copyOf(secret, half), labelSeed, outLen);
        byte[] sha = pHash("HmacSHA1", Arrays.copyOfRange(secret, secret.length - half, secret.length), labelSeed, outLen);
        for (int i = 0; i < outLen; i++)
            out[i] ^= sha[i];
        return out;
    }

    /** TLS 1.2 with a SHA-384 cipher suite (RFC 5246 5): P_SHA384. */
    static byte[] computeTls12Sha384Prf(byte[] secret, byte[] labelSeed, int outLen) throws GeneralSecurityException {
        return pHash("HmacSHA384", secret, labelSeed, outLen);
    }

    /** TLS 1.2 (RFC 5246 5): P_SHA256. */
    static byte[] computeTls12Sha256Prf(byte[] secret, byte[] labelSeed, int outLen) throws GeneralSecurityException {
        return pHash("HmacSHA256", secret, labelSeed, outLen);
    }

    private static byte[] pHash(String alg, byte[] secret, byte[] seed, int outLen) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(secret, alg));
        byte[] out = new byte[0], a = seed;
        while (out.length < outLen) {
            // doFinal resets the MAC, so a becomes A(i) = HMAC(A(i-1)), starting from A(0) = seed.
            a = mac.doFinal(a);
            mac.update(a);
            // Each round appends HMAC(A(i) || seed); with SHA-256, a 48-byte outLen takes two
            // 32-byte rounds, and the 64 bytes are trimmed to 48.
            out = TlsLabels.concat(out, mac.doFinal(seed));
        }
        return Arrays.copyOf(out, outLen);
    }
}
