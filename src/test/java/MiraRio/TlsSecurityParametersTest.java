/*
 * Exercises TlsSecurityParameters on its own, with no handshake running: the TLS 1.2 PRF against a
 * known vector, handshake hashing, Finished labels, which direction a role's write keys protect,
 * and RSA signing and encryption. Fields such as protocolVersion and isClient are set directly
 * before the calls that read them, so the order of assignments in each test matters. The RSA test
 * compares the class's output with JDK Signature and Cipher operations using the matching halves
 * of freshly generated key pairs.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import javax.crypto.Cipher;
import java.util.HexFormat;
import org.junit.Test;

public class TlsSecurityParametersTest {
    private static final HexFormat HEX = HexFormat.of();

    @Test
    public void tls12PrfHandshakeHashAndFinishedLabels() throws Exception {
        TlsSecurityParameters p = new TlsSecurityParameters();
        // 771 is 0x0303, the TLS 1.2 version code; selectHashAlgorithm must run after it is set,
        // and it picks SHA-256, which the hashHandshake check confirms.
        p.protocolVersion = 771;
        p.selectHashAlgorithm();
        // TLS 1.2 PRF (P_SHA256) test vector, secret 9bbe..., label "test label", 100 bytes
        byte[] out = p.computePrf(HEX.parseHex("9bbe436ba940f017b17652849a71db35"), "test label".getBytes(StandardCharsets.US_ASCII),
            HEX.parseHex("a0ba9f936cda311827a6f796ffd5198c"), 100);
        // The PRF output is exactly the requested 100 bytes.
        assertEquals("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a46b4e14baf9af0fa022f7077def17abfd"
            + "3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110fff70187347b66", HEX.formatHex(out));
        byte[] messages = "ClientHello ServerHello".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(messages), p.hashHandshake(messages));
        // The label is "client finished" when the argument equals isClient: a client gets it for
        // true, and a server for false.
        assertEquals("client finished", new String(p.getFinishedLabel(true), StandardCharsets.US_ASCII));
        assertEquals("server finished", new String(p.getFinishedLabel(false), StandardCharsets.US_ASCII));
        p.isClient = false;
        assertEquals("client finished", new String(p.getFinishedLabel(false), StandardCharsets.US_ASCII));
    }

    @Test
    public void keysOfEachRoleProtectTheirOwnDirection() throws Exception {
        TlsSecurityParameters server = new TlsSecurityParameters();
        server.isClient = false;
        // A server setting its write keys encrypts only outbound traffic; the inbound direction
        // stays plain.
        server.setWriteKeys(new byte[16], new byte[20]);
        assertTrue(server.isOutboundEncrypted());
        assertFalse(server.isInboundEncrypted());
        // For false, getCipherState returns the current state's suite settings object itself.
        assertSame(server.currentState.suiteSettings, server.getCipherState(false));
        // 0xFEFD is the DTLS 1.2 version code, which still counts as TLS 1.0 or later.
        server.protocolVersion = (short) 0xFEFD;
        assertTrue(server.isTls10OrLater());
        assertEquals(1, server.pendingState.suiteSettings.selectHash(server.protocolVersion));
    }

    @Test
    public void signingUsesTheLocalKeyAndEncryptingThePeerCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair local = generator.generateKeyPair(), peer = generator.generateKeyPair();
        TlsSecurityParameters p = new TlsSecurityParameters();
        // The local certificate carries only the private key, which is all signing needs.
        p.localCertificate = new Certificate(null, local.getPrivate());
        // A minimal X.509 certificate whose only meaningful method is getPublicKey, which supplies
        // the peer's public key for encryptHash.
        p.peerCertificate = new Certificate(new java.security.cert.Certificate("X.509") {
            public byte[] getEncoded() { return new byte[0]; }
            public void verify(PublicKey key) { }
            public void verify(PublicKey key, String provider) { }
            public String toString() { return "peer"; }
            public PublicKey getPublicKey() { return peer.getPublic(); }
        }, null);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(new byte[1]);
        // NONEwithRSA verifies over the raw hash bytes, so signPayload signs the hash as given
        // with the local private key.
        Signature check = Signature.getInstance("NONEwithRSA");
        check.initVerify(local.getPublic());
        check.update(hash);
        assertTrue(check.verify(p.signPayload(hash)));
        // Decrypting with the peer's private key under PKCS#1 padding recovers the hash, so
        // encryptHash used the peer certificate's public key.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, peer.getPrivate());
        assertArrayEquals(hash, rsa.doFinal(p.encryptHash(hash)));
    }
}
