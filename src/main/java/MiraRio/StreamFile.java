/*
 * Declares the operations a stream file offers: opening a remote path, writing byte ranges in
 * blocks, closing, reading bytes back and duplicating itself.
 */
package MiraRio;

public interface StreamFile {
	public void openPath(String remotePath) throws StreamException;
	
	public void writeBytes(byte[] bytes, int bytesOffset, int bytesCount, boolean isFirstBlock) throws StreamException;
	
	public void close() throws StreamException;
	
	public byte[] readBytes();
	
	public StreamFile duplicate() throws ApiException;
}
