/*
 * Holds the settings for an S/MIME component and forwards its callbacks to the owning result
 * writer. handleConfig reads and writes the settings by name, and plain setters cover the rest.
 * reportStatus filters messages by logLevel, sends them to the listener, and appends them to a log
 * file when a log directory is set. The constructor sets field defaults and then calls reset,
 * which overrides several of them. reset can be called again to restore per-operation state.
 */
package MiraRio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SmimeProcessor extends ComponentBase implements MessageListener, ByteSink2
{
     private boolean autoCheck;
     private boolean verifyHeaders;
     private boolean processing;
     private boolean detachedSignature;
     private boolean generateSignatureTimestamp;
     private boolean keepTemporaryFiles;
     private boolean streamMode;
     private boolean requireOaep;
     private boolean requirePss;
     private boolean allowUnsigned;
     private boolean compressBeforeSign;
     private boolean wrapDigestInfo;
     private boolean includeHeaders;
     private boolean checkSignature;
     private boolean useRandomFilling;
     private boolean forceOutput;
     private boolean includeInternalHeaders;
     private boolean useAlgorithmOids;
     private boolean useSigningCertificateV2;
     /**
      * Both vectors are cleared by reset, so they must exist before reset first runs.
      */
     private Vector certificates;
     private Vector signedAttributes;
     private Vector pendingEntries; 
     private CertificateStore certificateStore;
     private String oaepRsaHashAlgorithm;
     private String oaepMgf1HashAlgorithm;
     private String oaepParams;
     
     private String contentTypeOid;
     private String signatureTimeStamp;
     private String encryptionAlgorithm;
     private String messageDigest;
     private String signatureAlgorithm;
     private String recipientCert;
     private String recipientCertFile;
     private String inputMessageHeaders;
     private String signedFile;
     private String outputMessageHeaders;
     private String inputContentType;
     private String inputContentTransferEncoding;
     private String logFileName;
     private String logDirectory;
     private String logPath;
     
     /**
      * setFormat stores 0 for SMIME, 1 for PEM and 2 for DER.
      */
     private int format;
     private int version;
     private int mode;
     private int signerInfoType;
     private int recipientInfoType;
     /**
      * Messages whose level is at or below this value are reported; the default is 1.
      */
     private int logLevel;
     
     private byte[] dataBytes;
     
     private InputStream inputStream;
     private OutputStream outputStream;
     /**
      * Null unless the owner passed to the constructor is a ResultWriter. While it is null, the
      * status, row and result callbacks send nothing to a listener.
      */
     private ResultWriter listener;
     private String inputPath;
     private byte[] certificateBytes;
     private String signingAlias;
     
     private byte[] sessionKeyBytes;
     private InputStream signedInputStream;
     private boolean closeInputStreamAfterProcess;
     private boolean closeOutputStreamAfterProcess;
     private SignerContext signerContext;
     
     public SmimeProcessor(Object owner, Object parent) {
         super(parent);
         autoCheck = true;
         verifyHeaders = false;
         processing = false;
         detachedSignature = false;
         generateSignatureTimestamp = true;
         keepTemporaryFiles = false;
         streamMode = false;
         requireOaep = false;
         requirePss = false;
         allowUnsigned = false;
         compressBeforeSign = false;
         wrapDigestInfo = true;
         includeHeaders = true;
         checkSignature = true;
         useRandomFilling = true;
         forceOutput = false;
         includeInternalHeaders = true;
         useAlgorithmOids = false;
         useSigningCertificateV2 = false;
         certificates = new Vector();
         signedAttributes = new Vector();
         pendingEntries = new Vector();
         certificateStore = null;
         oaepRsaHashAlgorithm = "sha256";
         oaepMgf1HashAlgorithm = "";
         oaepParams = "";
         
         contentTypeOid = "1.2.840.113549.1.7.1";
         signatureTimeStamp = "";
         encryptionAlgorithm = "";
         messageDigest = "";
         signatureAlgorithm = "";
         recipientCert = "";
         recipientCertFile = "";
         inputMessageHeaders = "";
         signedFile = "";
         outputMessageHeaders = "";
         inputContentType = "";
         inputContentTransferEncoding = "";
         logFileName = "";
         logDirectory = "";
         logPath = "";
         
         format = 1;
         version = 1;
         mode = 0;
         signerInfoType = 0;
         recipientInfoType = 0;
         logLevel = 1;
         
         dataBytes = BinaryConstants.EMPTY;
         
         inputStream = null;
         outputStream = null;
         listener = null;
         signerContext = null;
         // The owner is used only for this listener check; the base class receives the parent.
         if (owner instanceof ResultWriter) {
             listener = ( ResultWriter) owner;
         }
         // reset runs last, so its values win. Format ends as 0, not the 1 set above, and the
         // encryption algorithm and digest are filled in.
         reset();  
     }
     
     // Reads or writes a named configuration setting; unknown names go to the base class.
     @Override
     protected String handleConfig(final ConfigSetting setting) throws ApiException {
         // In each branch a get returns the current value as a string, booleans as "true" or
         // "false". A set parses the value into the field and returns "".
         if (setting.isNamed("GenerateSignatureTimestamp")) {
             if (setting.isGet()) {
                 return "" + this.generateSignatureTimestamp;
             }
             this.generateSignatureTimestamp = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("UseSigningCertificateV2")) {
             if (setting.isGet()) {
                 return "" + this.useSigningCertificateV2;
             }
             this.useSigningCertificateV2 = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("CloseInputStreamAfterProcess")) {
             if (setting.isGet()) {
                 return "" + this.closeInputStreamAfterProcess;
             }
             this.closeInputStreamAfterProcess = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("CloseOutputStreamAfterProcess")) {
             if (setting.isGet()) {
                 return "" + this.closeOutputStreamAfterProcess;
             }
             this.closeOutputStreamAfterProcess = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("CompressBeforeSign")) {
             if (setting.isGet()) {
                 return "" + this.compressBeforeSign;
             }
             this.compressBeforeSign = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("ContentTypeOID")) {
             if (setting.isGet()) {
                 return this.contentTypeOid;
             }
             this.contentTypeOid = setting.getString();
             return "";
         }
         else if (setting.isNamed("IncludeHeaders")) {
             if (setting.isGet()) {
                 return this.includeHeaders + "";
             }
             this.includeHeaders = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("IncludeInternalHeaders")) {
             if (setting.isGet()) {
                 return "" + this.includeInternalHeaders;
             }
             this.includeInternalHeaders = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("InputContentType")) {
             if (setting.isGet()) {
                 return "" + this.inputContentType;
             }
             this.inputContentType = setting.getString();
             return "";
         }
         else if (setting.isNamed("InputContentTransferEncoding")) {
             if (setting.isGet()) {
                 return "" + this.inputContentTransferEncoding;
             }
             this.inputContentTransferEncoding = setting.getString();
             return "";
         }
         else if (setting.isNamed("InputMessageHeaders")) {
             if (setting.isGet()) {
                 return this.inputMessageHeaders;
             }
             this.inputMessageHeaders = setting.getString();
             return "";
         }
         else if (setting.isNamed("LogDirectory")) {
             if (setting.isGet()) {
                 return this.logDirectory;
             }
             this.logDirectory = setting.getString();
             return "";
         }
         else if (setting.isNamed("LogFileName")) {
             if (setting.isGet()) {
                 return this.logFileName;
             }
             this.logFileName = setting.getString();
             return "";
         }
         else if (setting.isNamed("LogLevel")) {
             if (setting.isGet()) {
                 return "" + this.logLevel;
             }
             this.logLevel = setting.getInt();
             return "";
         }
         else if (setting.isNamed("OutputMessageHeaders")) {
             if (setting.isGet()) {
                 return this.outputMessageHeaders;
             }
             this.outputMessageHeaders = setting.getString();
             return "";
         }
         else if (setting.isNamed("OAEPRSAHashAlgorithm")) {
             if (setting.isGet()) {
                 // The OAEP settings go through their public accessors rather than the fields.
                 return getOaepRsaHashAlgorithm() + "";
             }
             this.setOaepRsaHashAlgorithm(setting.getString());
             return "";
         }
         else if (setting.isNamed("OAEPMGF1HashAlgorithm")) {
             if (setting.isGet()) {
                 return getOaepMgf1HashAlgorithm() + "";
             }
             this.setOaepMgf1HashAlgorithm(setting.getString());
             return "";
         }
         else if (setting.isNamed("OAEPParams")) {
             if (setting.isGet()) {
                 return getOaepParams() + "";
             }
             this.setOaepParams(setting.getString());
             return "";
         }
         else if (setting.isNamed("RecipientCert")) {
             if (setting.isGet()) {
                 return this.recipientCert;
             }
             this.recipientCert = setting.getString();
             return "";
         }
         else if (setting.isNamed("RecipientCertFile")) {
             if (setting.isGet()) {
                 return this.recipientCertFile;
             }
             this.recipientCertFile = setting.getString();
             return "";
         }
         else if (setting.isNamed("RecipientInfoType")) {
             if (setting.isGet()) {
                 return "" + this.recipientInfoType;
             }
             this.recipientInfoType = setting.getInt();
             return "";
         }
         else if (setting.isNamed("RequireOAEP")) {
             if (setting.isGet()) {
                 return "" + this.requireOaep;
             }
             this.requireOaep = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("RequirePSS")) {
             if (setting.isGet()) {
                 return "" + this.requirePss;
             }
             this.requirePss = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("SignatureTimeStamp")) {
             if (setting.isGet()) {
                 return this.signatureTimeStamp;
             }
             this.signatureTimeStamp = setting.getString();
             return "";
         }
         else if (setting.isNamed("SignerInfoType")) {
             if (setting.isGet()) {
                 return "" + this.signerInfoType;
             }
             this.signerInfoType = setting.getInt();
             return "";
         }
         else if (setting.isNamed("UseAlgorithmOIDs")) {
             if (setting.isGet()) {
                 return "" + this.useAlgorithmOids;
             }
             this.useAlgorithmOids = setting.getBoolean();
             return "";
         }
         
         else if (setting.isNamed("UseRandomFilling")) {
             if (setting.isGet()) {
                 return "" + this.useRandomFilling;
             }
             this.useRandomFilling = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("WrapDigestInfo")) {
             if (setting.isGet()) {
                 return "" + this.wrapDigestInfo;
             }
             this.wrapDigestInfo = setting.getBoolean();
             return "";
         }
         else if (setting.isNamed("UseFIPSCompliantAPI")) {
             // A get is answered by the base class. A set reaches the base only when the value
             // differs from the current FIPS flag.
             if (setting.isGet()) {
                 return super.handleConfig(setting);
             }
             if (ComponentBase.fipsCompliant != setting.getBoolean()) {
                 super.handleConfig(setting);
                 // After FIPS mode is switched on, a 3DES choice becomes AESCBC256 unless
                 // CryptoSupport allows triple DES. Switching FIPS off does not restore 3DES.
                 if (ComponentBase.fipsCompliant && this.encryptionAlgorithm.equals("3DES") && !CryptoSupport.allowsTripleDes()) {
                     this.encryptionAlgorithm = "AESCBC256";
                 }
             }
             return "";
         }
         else {
             // Names not matched above are handled by the base class.
             return super.handleConfig(setting);
         }
     }
     
     public void setDetachedSignature(final boolean detachedSignature) {
         this.detachedSignature = detachedSignature;
     }
     
     public void setDataBytes(final byte[] dataBytes) {
         this.dataBytes = dataBytes;
     }
     
     public void setEncryptionAlgorithm(final String encryptionAlgorithm) {
         this.encryptionAlgorithm = encryptionAlgorithm;
     }
     
     public void setMessageDigest(final String digest) {
         // The name is upper-cased, normalised and mapped to its canonical form, so "sha256" and
         // "SHA256" end up the same. A null digest throws NullPointerException.
         this.messageDigest = HashAlgorithms.canonicalName(ConfigUtil.normalize(digest.toUpperCase()));
     }
     
     public void setStreamMode(final boolean streamMode) {
         this.streamMode = streamMode;
     }
     
     public void setKeepTemporaryFiles(final boolean keepTemporaryFiles) {
         this.keepTemporaryFiles = keepTemporaryFiles;
     }
     
     public void setOaepRsaHashAlgorithm(final String oaepRsaHashAlgorithm) {
         this.oaepRsaHashAlgorithm = oaepRsaHashAlgorithm;
     }
     
     public String getOaepRsaHashAlgorithm() {
         return this.oaepRsaHashAlgorithm;
     }
     
     public void setOaepMgf1HashAlgorithm(final String oaepMgf1HashAlgorithm) {
         this.oaepMgf1HashAlgorithm = oaepMgf1HashAlgorithm;
     }
     
     public String getOaepMgf1HashAlgorithm() {
         return this.oaepMgf1HashAlgorithm;
     }
     
     public void setOaepParams(final String oaepParams) {
         this.oaepParams = oaepParams;
     }
     
     public String getOaepParams() {
         return this.oaepParams;
     }
     
     public void setAllowUnsigned(final boolean allowUnsigned) {
         this.allowUnsigned = allowUnsigned;
     }
     
     public void setVersion(final int version) {
         this.version = version;
     }
     
     public void setFormat(final String value) {
         // Matching is case-insensitive after trimming, so " der " selects 2. Any other name
         // throws ApiException 10220, and a null value throws NullPointerException at trim.
         final String name = value.trim();
         if (ConfigUtil.equalsIgnoreCase(name, "SMIME")) {
             this.format = 0;
         }
         else if (ConfigUtil.equalsIgnoreCase(name, "PEM")) {
             this.format = 1;
         }
         else {
             if (!ConfigUtil.equalsIgnoreCase(name, "DER")) {
                 throw new ApiException(10220, "invalid format,  it should be in the format of 'SMIME', 'PEM' or 'DER' ");
             }
             this.format = 2;
         }
     }
     
     @Override
     public void onStatus(final int code, final String message) {
         if (this.listener != null) {
             this.listener.sendStatus(code, message);
         }
     }
     
     @Override
     public void onRow(final String first, final String second, final String third, final String fourth) {
         if (this.listener != null) {
             this.listener.sendRow(first, second, third, fourth);
         }
     }
     
     @Override
     public void onBinaryRow(final String first, final String second, final String third, final byte[] data) {
         if (this.listener != null) {
             this.listener.sendBinaryRow(first, second, third, data);
         }
     }
     
     @Override
     public int getStatus() {
         // The current logLevel is returned as the status.
         return this.logLevel;
     }
     
     @Override
     public void reportStatus(final int level, final String message, final String category) {
         // The listener and the log file are independent sinks with the same level gate. With
         // logLevel 1, a level-2 message is dropped and a level-1 message goes to both. Each log
         // line is timestamped and ends in CRLF.
         if (this.logLevel >= level && this.listener != null) {
             this.listener.sendResult(level, message, category);
         }
         if (this.logLevel >= level && !ConfigUtil.isNullOrEmpty(this.logDirectory)) {
             final byte[] bytes = ConfigUtil.toBytes(String.format("[%s] [%d] [%s] %s\r\n", ConfigUtil.now(), level, category, message));
             this.writeLogFile(".log", bytes, 0, bytes.length);
         }
     }
     
     @Override
     public void writeBytes(final String suffix, final byte[] data, final int offset, final int length) {
         // Data is written to the log path with the given suffix. appendBytes does the same,
         // because the file is always opened for appending.
         this.writeLogFile(suffix, data, offset, length);
     }
     
     @Override
     public void appendBytes(final String suffix, final byte[] data, final int offset, final int length) {
         this.writeBytes(suffix, data, offset, length);
     }
     
     @Override
     public boolean isComplete() {
         // Always reports the sink as complete.
         return true;
     }
     
     private void writeLogFile(final String suffix, final byte[] data, final int offset, final int length) {
         // Without a log directory nothing is written, whatever the log level.
         if (ConfigUtil.isNullOrEmpty(this.logDirectory)) {
             return;
         }
         // logPath is recomputed on each write from the directory and the file name, or "smime"
         // when no name is set. With suffix ".log" the result is, for example, "<dir>/smime.log".
         this.logPath = PathUtil.combine(this.logDirectory, ConfigUtil.isNullOrEmpty(this.logFileName) ? "smime" : this.logFileName);
         FileOutputStream fileOutputStream = null;
         try {
             fileOutputStream = new FileOutputStream(this.logPath + suffix, true);
             fileOutputStream.write(data, offset, length);
             fileOutputStream.flush();
         }
         catch (Exception ex) {
             // Write failures are reported as status 304 through onStatus rather than thrown.
             // Because onStatus does not call reportStatus, this cannot recurse into another log
             // write.
             this.onStatus(304, "Unable to write log file " + this.logPath + ": " + ConfigUtil.getMessage(ex));
         }
         finally {
             if (fileOutputStream != null) {
                 try {
                     // Errors on close are ignored so that they do not mask the write result.
                     fileOutputStream.close();
                 }
                 catch (Exception ex2) {}
             }
         }
     }
     
     public void setInputPath(final String inputPath) {
         this.inputPath = inputPath;
     }
     
     public void setCertificateBytesValue(final byte[] certificateBytes) {
         this.certificateBytes = certificateBytes;
     }
     
     public void setSigningAlias(final String signingAlias) {
         this.signingAlias = signingAlias;
     }
     
     /**
      * Restores per-operation state, including data, certificates, attributes, paths, flags and
      * format 0. Logging settings, OAEP settings and the listener are left as they are.
      */
     public void reset() throws ApiException {
         this.mode = 0;
         this.detachedSignature = false;
         this.dataBytes = BinaryConstants.EMPTY;
         this.certificateBytes = BinaryConstants.EMPTY;
         this.sessionKeyBytes = BinaryConstants.EMPTY;
         this.signedAttributes.clear();
         this.certificates.clear();
         this.initDefaults(true);
         // The default algorithm depends on the FIPS flag at the time reset runs: AESCBC256 when
         // it is on, 3DES otherwise.
         this.setEncryptionAlgorithm(ComponentBase.fipsCompliant ? "AESCBC256" : "3DES");
         // This goes through setMessageDigest, so the default is normalised the same way as a
         // value set by the caller.
         this.setMessageDigest("SHA256");
         this.inputPath = "";
         this.signingAlias = "";
         this.signedFile = "";
         this.closeOutputStreamAfterProcess = false;
         this.closeInputStreamAfterProcess = false;
         this.useRandomFilling = true;
         this.checkSignature = true;
         this.format = 0;
         this.signedInputStream = null;
         this.useSigningCertificateV2 = false;
     }
}
