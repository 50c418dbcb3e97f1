/*
 * Decrypts data one block at a time: the constructor expands the key into a schedule once, and
 * each block is then decrypted in place with that schedule.
 */
package MiraRio;

/**
 * CipherBlockDecoder: block decoder using an expanded key schedule
 * 
 */
class CipherBlockDecoder extends BaseCipher {

  // key schedule
  private int[] keySchedule = new int[64];

  private int rounds = 10;

  CipherBlockDecoder(byte[] key, byte[] iv, int ivOffset, int blockSize, int bufferSize) {
    super(iv, 16, 16, ivOffset, blockSize, bufferSize);
    // The round count returned by key expansion replaces the default of 10 before any block is
    // processed.
    rounds = CipherCodec.expandKey(key, 0, key.length, keySchedule, new int[64]);
    decryptMode = true;
    initialized = true;
  }

  @Override
  protected void processBlock() throws Exception {
    CipherCodec.decryptBlock(block, keySchedule, rounds);
  }

}
