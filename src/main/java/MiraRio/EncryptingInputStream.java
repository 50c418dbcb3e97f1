/*
 * Encrypts another stream as it is read. The source is pulled in chunks of up to 8192 bytes. Each
 * chunk goes through a CBC cipher with PKCS7 padding, configured to include the IV in its output.
 * Callers are served the transformed bytes from outputBuffer over as many reads as they need.
 * fillBuffer, transformBuffer and read share bufferLength, outputBuffer and outputPos, and read
 * drains each chunk's output before fetching the next.
 */
package MiraRio;

import java.io.IOException;
import java.io.InputStream;

class EncryptingInputStream extends BaseInputStream {
	protected CipherEngine cipher;
	private InputStream source;
	private boolean endOfStream;
	private byte[] inputBuffer;
	private byte[] outputBuffer;
	private int bufferLength;
	private int outputPos;
	
	public EncryptingInputStream(final InputStream in, final byte[] key) {
        this.source = in;
        this.cipher = new CipherEngine();
        this.cipher.setMode("CBC");
        this.cipher.setPadding("PKCS7");
        this.cipher.setKey(key);
        this.cipher.config("IncludeIV=true");
        this.inputBuffer = new byte[8192];
    }
	
	private void fillBuffer() throws IOException {
        this.bufferLength = 0;
        // Loops because one source read may return fewer bytes than asked; any count of zero or
        // less marks the end, so a source read returning 0 also ends the stream.
        while (this.bufferLength < this.inputBuffer.length) {
            final int count = this.source.read(this.inputBuffer, this.bufferLength, this.inputBuffer.length - this.bufferLength);
            if (count <= 0) {
                this.endOfStream = true;
                return;
            }
            this.bufferLength += count;
        }
    }
	private void transformBuffer() {
        if (this.bufferLength < this.inputBuffer.length) {
            final byte[] filled = new byte[this.bufferLength];
            System.arraycopy(this.inputBuffer, 0, filled, 0, this.bufferLength);
            // endOfStream tells the cipher whether more input follows; a short chunk is copied
            // into an exact-length array because transform takes the whole array.
            this.outputBuffer = this.cipher.transform(filled, this.endOfStream);
        }
        else {
            this.outputBuffer = this.cipher.transform(this.inputBuffer, this.endOfStream);
        }
        this.outputPos = 0;
    }
	
	@Override
	public int read(final byte[] data, final int offset, final int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        // outputBuffer is never null here once endOfStream is true, because the flag is only
        // raised in fillBuffer and read always follows that with transformBuffer.
        if (this.endOfStream && this.outputPos == this.outputBuffer.length) {
            return -1;
        }
        int totalRead = 0;
        if (this.outputBuffer != null && this.outputPos < this.outputBuffer.length) {
            final int count = Math.min(this.outputBuffer.length - this.outputPos, length - totalRead);
            System.arraycopy(this.outputBuffer, this.outputPos, data, offset, count);
            this.outputPos += count;
            totalRead += count;
        }
        // Leftover output is served first, then new chunks are fetched until the request is met;
        // if a chunk transforms to 500 bytes and 100 are still wanted, 100 are copied and
        // outputPos = 100 keeps the other 400 for the next read.
        while (totalRead < length && !this.endOfStream) {
            this.fillBuffer();
            this.transformBuffer();
            final int count = Math.min(this.outputBuffer.length, length - totalRead);
            System.arraycopy(this.outputBuffer, 0, data, offset + totalRead, count);
            this.outputPos = count;
            totalRead += count;
        }
        return totalRead;
    }
	
	@Override
	public int read() throws IOException {
        final byte[] buffer = new byte[1];
        if (this.read(buffer) != -1) {
            // Masking to 0–255 keeps byte 0xFF from being returned as -1, the end-of-stream
            // marker.
            return buffer[0] & 0xFF;
        }
        return -1;
    }
	
	@Override
	public void close() throws IOException {
        // Only the source is closed; transformed bytes not yet read are dropped.
        this.source.close();
    }
}
