package MiraRio;

/** Signer state of an S/MIME operation: SmimeProcessor keeps a slot for one, which nothing fills yet. */
class SignerContext {
}
