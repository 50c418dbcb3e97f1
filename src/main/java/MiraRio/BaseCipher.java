package MiraRio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Base of the block ciphers: CBC chaining over processBlock(), which a subclass overrides to encrypt or
 * decrypt {@code block} in place.
 */
public class BaseCipher {
    protected byte[] block;
    protected boolean decryptMode;
    protected boolean initialized;
    private byte[] iv;
    private int blockSize;
    private byte[] buffer;
    private int buffered;

    BaseCipher() {
    }

    /**
     * @param ivLength bytes of IV taken from iv at ivOffset; blockLength: the cipher's block;
     * blockSize: bytes per CBC step; bufferSize: room for input that waits for a whole step
     */
    BaseCipher(byte[] iv, int ivLength, int blockLength, int ivOffset, int blockSize, int bufferSize) {
        this.iv = Arrays.copyOfRange(iv, ivOffset, ivOffset + ivLength);
        this.block = new byte[blockLength];
        this.blockSize = blockSize;
        this.buffer = new byte[bufferSize];
    }

    protected void processBlock() throws Exception {
        throw new UnsupportedOperationException("This cipher has no block function.");
    }

    /** Runs the input through the cipher in CBC mode and returns the output of each whole step. */
    byte[] update(byte[] data, int offset, int length) throws Exception {
        if (!initialized)
            throw new IllegalStateException("The cipher has no key.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = offset; i < offset + length; i++) {
            buffer[buffered++] = data[i];
            if (buffered < blockSize)
                continue;
            buffered = 0;
            for (int j = 0; j < blockSize; j++)
                block[j] = (byte) (decryptMode ? buffer[j] : buffer[j] ^ iv[j]);
            processBlock();
            for (int j = 0; j < blockSize; j++) {
                if (decryptMode) {
                    block[j] ^= iv[j];
                    iv[j] = buffer[j];
                } else
                    iv[j] = block[j];
            }
            out.write(block, 0, blockSize);
        }
        return out.toByteArray();
    }
}
