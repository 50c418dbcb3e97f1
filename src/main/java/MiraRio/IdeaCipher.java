/*
 * Block cipher on 8-byte blocks of four big-endian 16-bit words. `expandKey` builds 52 subkeys and
 * `generateDecryptKey` rearranges them into the decryption schedule. `cryptBlock` runs eight
 * rounds plus an output step in place, so it encrypts or decrypts depending on which schedule it
 * is given. Mixing uses XOR, addition mod 65536 and multiplication mod 65537, where 0 stands for
 * 65536.
 */
package MiraRio;

public class IdeaCipher extends BaseCipher {
	
	/**
	 * Reads bytes `offset` and `offset + 1` as one big-endian 16-bit value.
	 */
	private static short RSHORT(byte dataBytes[], int offset) {
		return (short)
			(((dataBytes[offset    ] << 8)  & 0xff00) | 
			((dataBytes[offset + 1]    )  & 0x00ff));
	}
	
	/**
	 * Writes the high byte first, matching `RSHORT`.
	 */
	private static void WSHORT(short n, byte[] dataBytes, int offset) {
		dataBytes[offset    ] = (byte)(n >>> 8);
		dataBytes[offset + 1] = (byte)(n);
	}

	// =========================================================
	// Step 1: Generate the 52 16-bit keys used in
	// either encryption or decryption
	// =========================================================
	static void expandKey(final byte[] key, short[] EK) {
		// The key's first `key.length/2` words are copied directly. Each later word takes the low
		// 7 bits of one earlier word as its high bits and the high 9 bits of another as its low
		// bits. A 16-byte key fills `EK[0..7]`, which keeps back-references such as `i-15` at
		// index 0 or above.
		int i;
		
		for (i=0; i<EK.length; i++)
			if (i<key.length/2)
					EK[i] = RSHORT(key, 2*i);
			else
			if ((i+1)%8 != 0)
						EK[i] =  (short)(((EK[i- 7  ]&0xffff) << 9 |
								(EK[(i+2)%8 < 2 ? i-14 : i-6]&0xffff) >>> 7) & 0xffff);
			else 
						EK[i] =  (short)(((EK[i- 15 ]&0xffff) << 9 |
								(EK[(i+2)%8 < 2 ? i-14 : i-6]&0xffff) >>> 7) & 0xffff);
	}
	
	
	// =========================================================
	// Generates the 52 decrypting key sub-blocks
	// =========================================================
	static void  generateDecryptKey(final byte[] key, short DK[]) {
		short[] EK = new short[52];
	
		int index;
		expandKey(key, EK);
	
		// Construct 8 sets of 6 keys followed by a 4 key set
		
		index = 0;
		// The decryption schedule reverses the round order. Multiplicative subkeys become inverses
		// mod 65537 and additive ones become negations mod 65536.
		DK[48] = mulInverse(EK[index++]);
		DK[49] = (short)(-EK[index++] & 0xffff);
		DK[50] = (short)(-EK[index++] & 0xffff);
		DK[51] = mulInverse(EK[index++]);
	
		// Each group of six keeps the two middle-mixing keys unchanged. The two additive keys are
		// swapped in every group except the first (`i == 0`), matching the word swap done after
		// each round.
		for (int i=42; i>=0; i-=6) {
			DK[4+i] = EK[index++];
			DK[5+i] = EK[index++];
	
			DK[  i] = mulInverse(EK[index++]);
			if(i>0) {
				DK[2+i] = (short)(-EK[index++] & 0xffff);
				DK[1+i] = (short)(-EK[index++] & 0xffff);
			}
			else {
				DK[1] = (short)(-EK[index++] & 0xffff);
				DK[2] = (short)(-EK[index++] & 0xffff);
			}
			DK[3+i] = mulInverse(EK[index++]);
		}
	}
	
	
	// =========================================================
	// Step 2: Encrypt/Decrypt a single 8 byte block
	// =========================================================
	static void cryptBlock(byte dataBytes[], short[] ek) {
		// `dataBytes` must hold at least 8 bytes, and `ek` at least 52 subkeys (8 rounds × 6 plus
		// 4).
		short x1  = RSHORT(dataBytes, 0);
		short x2  = RSHORT(dataBytes, 2);
		short x3  = RSHORT(dataBytes, 4);
		short x4  = RSHORT(dataBytes, 6);
		
		short oldX3, oldX2, y1, y2, y3, y4;
		
		int ekOffset = 0;
		int round;
		
		for (round=8; round>0; round--) {
			x1  = mulModulo(x1, ek[ekOffset++]);
			// Short arithmetic wraps, which gives addition mod 65536.
			x2 += ek[ekOffset++];
			x3 += ek[ekOffset++];
			x4  = mulModulo(x4, ek[ekOffset++]);
			
			oldX3 = x3;
			x3 = (short)(mulModulo((short)(x3 ^ x1), ek[ekOffset++]) & 0xffff); 
			
			oldX2 = x2;
			x2 = (short)((((x2 ^ x4) + x3) & 0xffff));
			x2 = (short)(mulModulo(x2, ek[ekOffset++]) & 0xffff);
			x3 = (short)(x3 + x2);
			
			x1 ^= x2;
			x4 ^= x3;
			
			// Swapping in the old values exchanges the two middle words for the next round.
			x2 ^= oldX3;
			x3 ^= oldX2;
		}
	
		// Round 9: Last transformation involves only four operations
		
		y1 = (short)(mulModulo(x1, ek[ekOffset++]) & 0xffff);
		// `y2` takes `x3` and `y3` takes `x2`, which undoes the last round's middle-word swap.
		y2 = (short)((x3 + ek[ekOffset++]) & 0xffff);
		y3 = (short)((x2 + ek[ekOffset++]) & 0xffff);
		y4 = (short)(mulModulo(x4, ek[ekOffset  ]) & 0xffff);
		WSHORT(y1, dataBytes, 0);
		WSHORT(y2, dataBytes, 2);
		WSHORT(y3, dataBytes, 4);
		WSHORT(y4, dataBytes, 6);
		
	}
	
	// =========================================================
	// Multiplication modulo 0x10001 (0 stands for 0x10000)
	// =========================================================
	private static short mulModulo(short aX, short bY) {
		// Subtracting 1 and then adding it back through `x*y + x + y + 1` makes an input of 0
		// count as 65536. For 2×3, `x=1` and `y=2`, so `product=6`.
		int x = (aX - 1) & 0xffff;
		int y = (bY - 1) & 0xffff;
		// For 65536×65536 the product is 2^32, which overflows to 0. `ml` and `mh` are then both 0
		// and the result is 1, which is correct because 65536 ≡ −1.
		int product = x * y + x + y + 1;
		int ml = product & 0xffff;
		int mh = (product >>> 16) & 0xffff;
		// Since 65536 ≡ −1 mod 65537, the value `mh*65536+ml` reduces to `ml−mh`. When that is not
		// positive, adding 65537 and masking leaves `ml−mh+1`.
		return ((short) ((ml - mh + (ml <= mh ? 1 : 0)) & 0xffff));
	}
	
	// ===========================================================
	//  Compute multiplicative inverse using Euclid's Algorithm
	// ===========================================================
	private static short mulInverse(short x) {
    	// Extended Euclid on 65537 and `x`, tracking only `x`'s coefficient. For example, for x=2
    	// the first quotient is 32768, so `t1=−32768`, which is adjusted to 32769. Check: 2×32769
    	// = 65538 ≡ 1.
    	int t0, t1, inverse;
    	int q, y;
    	int x0, x1;

    	// 0 (standing for 65536, that is −1) and 1 are their own inverses.
    	if ((x & 0xffff) <= 1) return x;

    	t0 = 0; x0 = 0x10001; 
    	t1 = 1; x1 = x & 0xffff;
    	
    	while (true) {
      	q = x0 / x1;
      	y = x0 % x1;
      	if(y == 0) break;

	      x0 = x1; x1 = y;

			inverse = t0;
			inverse -= q * t1;
			t0 = t1; t1 = inverse;
    	}
    	// A negative coefficient is brought back into the range 0 to 65536.
    	if( t1 < 0 )
    		t1 += 0x10001;

      return (short) (t1 & 0xffff);
	}
}
