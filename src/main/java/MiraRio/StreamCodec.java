package MiraRio;

/**
 * Byte Stream Codec
 */
public interface StreamCodec {

    /**
     * Returns true when the current payload is complete.
     */
    public boolean isComplete();


    /**
     * Get the current block size of this codec.
     */
    public int getBlockSize();

    /**
     * Returns the maximum number of bytes that may be output.
     */
    public int getMaxOutputSize();
    
    /**
     * Converts the input and stores the output at index
     * 'outputOffset'; returns the number of bytes written.
     */
    public int processInto(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;
    
    /**
     * Converts a segment of the buffer and returns the converted bytes.
     */
    public byte[] process(byte buffer[], int span, int offset) throws Exception;

}
