package MiraRio;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/**
 * A certificate of a secure channel, with its private key when it is the local one.
 */
class Certificate {
    final java.security.cert.Certificate cert;
    final PrivateKey privateKey;

    Certificate(java.security.cert.Certificate cert, PrivateKey privateKey) {
        this.cert = cert;
        this.privateKey = privateKey;
    }

    /** The size of the public key in bits. */
    int getSize() {
        PublicKey k = cert.getPublicKey();
        return k instanceof RSAKey ? ((RSAKey) k).getModulus().bitLength() : ((ECKey) k).getParams().getOrder().bitLength();
    }
}
