/*
 * Declares tag-keyed byte-array storage and an int-to-string type-name lookup.
 */
package MiraRio;

interface BlobStore {
  void putBlob(String tag, byte[] val);
  byte[] getBlob(String tag);
  String typeName(int type);
}
