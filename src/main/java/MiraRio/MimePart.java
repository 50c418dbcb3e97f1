/*
 * Holds one MIME part: its content bytes, content type with the charset taken from it, file path
 * and name, location, description, transfer encoding, header text and sub-parts. Each setter
 * except `setHeaderText` (and `setEnabled` itself) also marks the part enabled. Defaults give
 * empty content, an EDI content type and a fixed file name.
 */
package MiraRio;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MimePart extends BaseError implements MimeEntity {

	// Body text
	private byte content[] = BinaryConstants.EMPTY;
	private String contentType = "application/edi-x12";
	private String filePath = "" ;
	private String fileName = "rfc1767.edi";
	private String contentLocation = "";
	private String charset = null; 
	
	private String description = null;
	
	private String transferEncoding = "";
	
	private boolean enabled = true;
	private String headerText = "";
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private boolean streamOpened = false;

	//Sub Parts
	protected Vector parts = new Vector();
	
	public void setContent(byte data[]) {
		this.setEnabled(true);
		this.content = data;		
	}
	
	/**
	 * The charset is reset to null before parsing, so a type with no `charset` parameter clears
	 * it. If there are several, the last one wins.
	 */
	public void setContentType(String contentType) {
		this.setEnabled(true);
		this.contentType = contentType;
	
		// Find and set the charset if detected.
		Vector v = ContentTypeHeader.parse(contentType);
		this.charset = null;
		for (int i = 0; i < v.size(); i++) {
			ContentTypeHeader ctHeader = (ContentTypeHeader) v.elementAt(i);
			if (ctHeader.isNamed("charset")) {
				this.charset = ctHeader.getValue();
			}
		}
	}
	
	public String getHeaderText() {
		return this.headerText;
	}

	public void setHeaderText(String newText) {
		this.headerText = newText;
	}
	
	public String getTransferEncoding() { return this.transferEncoding; }
	public void setTransferEncoding(String encoding) {
		this.setEnabled(true);
		this.transferEncoding = encoding;
	}

	/**
	 * Also derives the file name from the path's last element, so `/tmp/a/b.edi` gives `b.edi`.
	 * `setFilePathRaw` keeps the current name instead.
	 */
	public void setFilePath(String filePath) {
		// Set file body data
		this.setEnabled(true);
		this.filePath = filePath;
		// Set filename
		this.setFileName(new File(filePath).getName());
	}
	
	public void setFilePathRaw(String filePath) {
		// Set file body data
		this.setEnabled(true);
		this.filePath = filePath;
	}

	public void setContentLocation(String contentLocation) {
		// Set content location. The URI for where the resource can be found.
		this.setEnabled(true);
		this.contentLocation = contentLocation;
	}

	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		// The part description, a string.
		this.setEnabled(true);
		this.description = description;
	}

	public String getFileName() {
		return this.fileName;
	}
	
	/**
	 * Still marks the part enabled when `s` is null or empty, but leaves the name unchanged.
	 * Leading and trailing quotes are stripped, so `"x.edi"` becomes `x.edi` and `""` becomes an
	 * empty name.
	 */
	public void setFileName(String s) {
		// The file name of the data, without surrounding quotes
		this.setEnabled(true);
		if (s == null || s.equals("")) return;
		int start = 0;
		int last = s.length();
		while (start < s.length() && s.charAt(start) == '"') start++;
		while (last > start && s.charAt(last-1) == '"') last--;
		this.fileName = s.substring(start, last);
	}

	@Override
	public String getCharset() {
		return this.charset;
	}

	public OutputStream getOutputStream()  {
		return this.outputStream;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void addPart(MimeEntity entity) {
		this.setEnabled(true);
		this.parts.add(entity);
	}
	
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	
}
