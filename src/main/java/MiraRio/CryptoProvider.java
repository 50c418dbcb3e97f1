package MiraRio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Hashes and random sources for the TLS state, and a public-key coder that works with the key it is given.
 */
class CryptoProvider {
    private RandomSource randomSource;

    /** "MD5SHA1" (MD5 || SHA-1, TLS 1.0/1.1), "SHA256" or "SHA384". */
    static byte[] hash(String alg, byte[] data) throws StreamException {
        try {
            if (alg.equals("MD5SHA1"))
                return TlsLabels.concat(MessageDigest.getInstance("MD5").digest(data), MessageDigest.getInstance("SHA-1").digest(data));
            return MessageDigest.getInstance("SHA-" + alg.substring(3)).digest(data);
        } catch (GeneralSecurityException e) {
            throw new StreamException(e);
        }
    }

    /** A random source with seedBits of fresh seed mixed in. */
    static RandomSource createRandomSource(int seedBits) {
        RandomSource r = new RandomSource();
        r.setSeed(r.generateSeed(seedBits / 8));
        return r;
    }

    void setRandomSource(RandomSource randomSource) {
        this.randomSource = randomSource;
    }

    /** Signing needs a private key, and nothing gives this coder one. */
    byte[] sign(byte[] data) throws StreamException {
        throw new StreamException("No private key has been set.");
    }

    /** Encryption needs a public key, and nothing gives this coder one. */
    byte[] encrypt(byte[] data) throws StreamException {
        throw new StreamException("No public key has been set.");
    }
}
