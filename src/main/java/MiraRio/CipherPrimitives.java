/*
 * Contract for a cipher and MAC engine. deriveKeys takes the cipher and MAC names, key and IV
 * bytes, key and block sizes, and a client flag. The other methods work on byte ranges and each
 * takes a last flag.
 */
package MiraRio;

public abstract interface CipherPrimitives
{
  public abstract void deriveKeys(String cipherName, byte[] keyData, byte[] ivData, boolean isClient, int keySize, int blockSize, String macName)
    throws StreamException;
  
  public abstract byte[] encrypt(byte[] data, int offset, int length, boolean last)
    throws Exception;
  
  public abstract byte[] decrypt(byte[] data, int offset, int length, boolean last)
    throws Exception;
  
  public abstract void computeMac(byte[] data, int offset, byte[] output, boolean last)
    throws StreamException;
  
  public abstract byte[] encryptBlock(byte[] data, int offset, int length, boolean last)
    throws Exception;
  
  public abstract byte[] decryptBlock(byte[] data, int offset, int length, boolean last)
    throws Exception;
}
