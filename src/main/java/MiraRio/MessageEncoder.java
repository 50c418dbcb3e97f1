package MiraRio;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs its input as a detached CMS SignedData (DER) with the processor's key and certificate, compressing the input
 * first (CMS CompressedData, then carried inside the SignedData) when asked to. It writes no MIME headers, so
 * IncludeHeaders has nothing to add.
 */
public class MessageEncoder extends ComponentBase {
    private PayloadProcessor processor;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];
    private boolean compress;
    private boolean overwrite;

    /**
     * The owner is not kept; only the parent is passed to the base.
     */
    public MessageEncoder(Object owner, Object parent) {
        super(parent);
    }

    /** Whether an existing output file may be replaced; this encoder gives its output as bytes. */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setProcessor(PayloadProcessor processor) {
        this.processor = processor;
    }

    public void setInput(byte[] input) {
        this.input = input;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void encode() {
        try {
            // With compress, the signed content is the DER of the CompressedData, not the input
            // itself.
            byte[] data = compress ? new CMSCompressedDataGenerator()
                    .generate(new CMSProcessableByteArray(input), new ZlibCompressor()).getEncoded() : input;
            // The key's algorithm name picks the signature algorithm below.
            String keyType = processor.key.getAlgorithm();
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            // An EC key gives SHA256withECDSA; any other key uses its own name, so an RSA key
            // gives SHA256withRSA.
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build()).build(
                    new JcaContentSignerBuilder("SHA256with" + (keyType.equals("EC") ? "ECDSA" : keyType))
                            .build(processor.key), processor.certificate));
            // The signer's certificate also goes into the certificate set, so the SignedData
            // carries it.
            generator.addCertificate(new JcaX509CertificateHolder(processor.certificate));
            // The second argument says whether the content is carried inside: only with compress;
            // otherwise the signature is detached.
            output = generator.generate(new CMSProcessableByteArray(data), compress).getEncoded();
        } catch (Exception ex) {
            // Any failure is wrapped; output then keeps its earlier value.
            throw new ApiException(ex);
        }
    }

    public byte[] getOutput() {
        return output;
    }
}
