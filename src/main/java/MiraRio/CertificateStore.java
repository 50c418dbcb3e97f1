package MiraRio;

/** Certificate store of an S/MIME operation: SmimeProcessor keeps a slot for one, which nothing fills yet. */
class CertificateStore {
}
