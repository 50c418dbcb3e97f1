/*
 * Holds the details of one error, filled either by the four-argument constructor or by setters,
 * with defaults so that unset fields start empty rather than null. toString joins the code, the
 * severity label and whichever descriptions are present into one line.
 */
package MiraRio;

/**
 * ErrorInfo: Describes an error
 * 
 */
@SuppressWarnings("serial")
public class ErrorInfo extends BaseError {

	private String errorCode = "";
	private String description = "";
	private String shortDescription = "";
	private String source = "";
	/**
	 * Category and protocol keep these defaults unless their setters are called.
	 */
	private String category = "Communication";
	private String protocol = "ebms";
	private String helpUrl = "";
	/**
	 * Unless set, toString passes this 0 to SeverityLevels.toLabel.
	 */
	private int severity = 0;
	private boolean reportable = true;

	/**
	 * constructs the error info object
	 */
	public ErrorInfo(){
	}

	/**
	 * constructs the error info object
	 * @param errorCode error code of this error
	 * @param severity severity of this error
	 * @param source source of this error
	 * @param shortDescription the short description of this error
	 */
	public ErrorInfo(String errorCode, int severity, String source, String shortDescription){
		// Description, category, protocol, help URL and reportable keep their field defaults here.
		this.errorCode = errorCode;
		this.severity = severity;
		this.source = source;
		this.shortDescription = shortDescription;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(String errorCode) {                   
		this.errorCode = errorCode;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {               
		this.description = description;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHelpUrl() {
		return this.helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public int getSeverity() {
		return this.severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getShortDescription() {
		return this.shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setReportable(boolean reportable) {
		this.reportable = reportable;
	}
	
	@Override
	public String toString(){
		String rc = "";
		
		// The code is always printed, and a null code appears as the text "null" through string
		// concatenation.
		rc += "errorCode: " + this.getErrorCode();
		rc += ", severity: ";
		rc += SeverityLevels.toLabel(this.getSeverity());
		// Each description is added only when non-empty; for example code "E1", short description
		// "x" and an empty description give "errorCode: E1, severity: <label>, ShortDescription:
		// x".
		if(!ConfigUtil.isNullOrEmpty(this.getShortDescription())){
			rc += ", ShortDescription: ";
			rc += this.getShortDescription();
		}
		if(!ConfigUtil.isNullOrEmpty(this.getDescription())){
			rc += ", Description: ";
			rc += this.getDescription();
		}
		
		return rc;
	}
}
