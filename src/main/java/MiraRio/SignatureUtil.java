package MiraRio;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.HexFormat;
import javax.crypto.Cipher;

/**
 * Public-key operations with a Certificate's keys (JCA): RSA PKCS#1 v1.5 and ECDSA over a hash made beforehand.
 */
final class SignatureUtil {
    /** RSA PKCS#1 v1.5 encryption with the certificate's public key (the TLS RSA pre-master secret). */
    static byte[] encryptWithCertificate(Certificate c, byte[] data) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, c.cert.getPublicKey());
        return rsa.doFinal(data);
    }

    /** Signs the bytes as they are (the TLS 1.0/1.1 MD5 || SHA-1 hash) with the private key. */
    static byte[] signWithCertificate(Certificate c, byte[] data) throws GeneralSecurityException {
        Signature s = Signature.getInstance(c.privateKey.getAlgorithm().equals("EC") ? "NONEwithECDSA" : "NONEwithRSA");
        s.initSign(c.privateKey);
        s.update(data);
        return s.sign();
    }

    /**
     * Checks a signature of a hash made with alg ("SHA1", "SHA256", "SHA384", "SHA512") against the public key.
     * The last two arguments are the callers' (-1, true); the scheme follows isEcdsa.
     */
    static boolean verifyWithCertificate(Certificate c, byte[] hash, byte[] signature, String alg, boolean isEcdsa,
            int saltLength, boolean hashed) throws GeneralSecurityException {
        Signature s = Signature.getInstance(isEcdsa ? "NONEwithECDSA" : "NONEwithRSA");
        s.initVerify(c.cert.getPublicKey());
        s.update(isEcdsa ? hash : digestInfo(alg, hash));
        return s.verify(signature);
    }

    /** Signs a hash made with alg with the private key; the last two arguments are the callers' (true, 1). */
    static byte[] signWithCertificateAlgorithm(Certificate c, byte[] hash, String alg, boolean isEcdsa, boolean hashed,
            int padding) throws StreamException {
        try {
            return signWithCertificate(c, isEcdsa ? hash : digestInfo(alg, hash));
        } catch (GeneralSecurityException e) {
            throw new StreamException(e);
        }
    }

    /** The DER DigestInfo that PKCS#1 v1.5 signs (RFC 8017 9.2). */
    private static byte[] digestInfo(String alg, byte[] hash) {
        String oid = alg.equals("SHA1") ? "06052b0e03021a" : "060960864801650304020" + ("SHA256 SHA384 SHA512".indexOf(alg) / 7 + 1);
        byte[] algId = HexFormat.of().parseHex("30" + String.format("%02x", oid.length() / 2 + 2) + oid + "0500");
        byte[] head = TlsLabels.concat(algId, new byte[] {4, (byte) hash.length});
        return TlsLabels.concat(TlsLabels.concat(new byte[] {0x30, (byte) (head.length + hash.length)}, head), hash);
    }
}
