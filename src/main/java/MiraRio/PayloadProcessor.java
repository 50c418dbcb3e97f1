package MiraRio;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The signer that MessageEncoder signs with: a private key and its certificate.
 */
public class PayloadProcessor {
    final PrivateKey key;
    final X509Certificate certificate;

    public PayloadProcessor(PrivateKey key, X509Certificate certificate) {
        this.key = key;
        this.certificate = certificate;
    }
}
