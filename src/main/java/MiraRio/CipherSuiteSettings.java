package MiraRio;

/**
 * The cipher suite settings of one direction of a TLS connection: its PRF hash, null until a suite is set.
 */
class CipherSuiteSettings {
    String hash;

    /** The handshake hash code for a protocol version: 0 = MD5SHA1 before TLS 1.2, else 1 = SHA256, 2 = SHA384. */
    int selectHash(int version) {
        // 771 is 0x0303, TLS 1.2. DTLS 1.2, 0xFEFD read as a signed short, is -259 and still
        // counts as 1.2.
        return version < 771 && version != (short) 0xFEFD ? 0 : "SHA384".equals(hash) ? 2 : 1;
    }

    boolean isSupported() {
        return hash != null;
    }
}
