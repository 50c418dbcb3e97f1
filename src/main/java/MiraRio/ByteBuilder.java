/*
 * Accumulates bytes in a growable array. append copies data after the used length, growing the
 * array first when needed. toByteArray and toString read only the first length bytes.
 */
package MiraRio;

class ByteBuilder {

        private byte[] buffer = new byte[256];
        /**
         * Number of bytes in use; anything in buffer past this index is spare capacity.
         */
        private int length;
        private int mark = -1;



        ByteBuilder append(byte[] input) {
            return append(input, 0, input.length);
        }

        /**
         * Appends the bytes from off up to len of the given byte array.
         *
         * @param input
         *            байты.
         * @param off
         *            Offset.
         * @param end
         *            End position (exclusive).
         * @return the ByteBuilder.
         */
        ByteBuilder append(byte[] input, int off, int end) {
            if (input != null) {
                // end is exclusive, so off 2 and end 5 copies three bytes; a null input appends
                // nothing and returns this unchanged.
                int sublen = end - off;
                ensureCapacity(sublen);
                System.arraycopy(input, off, buffer, length, sublen);
                length += sublen;
            }

            return this;
        }

        ByteBuilder appendInt(int input) {
            return append(ByteConverter.toBytes(input));
        }

    private void ensureCapacity(int sublen) {
        int newLength = length + sublen;

        if (buffer.length < newLength) {
            try {
                // Grows to a quarter above the needed size: 256 used plus 44 needed is 300, so the
                // new array holds 375 bytes.
                byte[] newBuf = new byte[newLength + newLength / 4];
                System.arraycopy(buffer, 0, newBuf, 0, length);
                buffer = newBuf;
            } catch (OutOfMemoryError e) {
                // A failed allocation surfaces as RemotingException rather than as an Error.
                throw new RemotingException(
                        "Java heap space out of memory.");
            }
        }
    }

    byte[] toByteArray() {
            // The copy is trimmed to length, so callers never see spare capacity and later appends
            // do not change it.
            byte[] rv = new byte[length];
            System.arraycopy(buffer, 0, rv, 0, length);
            return rv;
        }

        @Override
        public String toString() {
            return ByteConverter.getString(buffer, 0, length);
        }

    }
