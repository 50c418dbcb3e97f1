/*
 * Builds the handshake label strings into ASCII byte arrays once, at class load, and concat joins
 * two arrays into a new one. The constant arrays are shared, so no caller may write into them.
 */
package MiraRio;

import java.nio.charset.StandardCharsets;

/**
 * The fixed strings of the TLS handshake (RFC 5246 7.4.9, RFC 8446 4.4.3) and the SSL 3.0 sender codes.
 */
final class TlsLabels {
    static final byte[] CLIENT_VERIFY_LABEL = bytes("TLS 1.3, client CertificateVerify");
    static final byte[] SERVER_VERIFY_LABEL = bytes("TLS 1.3, server CertificateVerify");
    static final byte[] CLIENT_FINISHED = bytes("client finished");
    static final byte[] SERVER_FINISHED = bytes("server finished");
    static final byte[] CLIENT_FINISHED_SSL3 = bytes("CLNT");
    static final byte[] SERVER_FINISHED_SSL3 = bytes("SRVR");

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] concat(byte[] a, byte[] b) {
        // copyOf zero-pads to the combined length and arraycopy fills the tail; e.g. 3 and 4 bytes
        // give 7, with b starting at index 3.
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
