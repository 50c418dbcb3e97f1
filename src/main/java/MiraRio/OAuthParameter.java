package MiraRio;

/**
 * A name/value pair of OAuthClient: a request parameter it sends, or a field of the token reply. Names keep their case.
 */
public class OAuthParameter {
    private final String name;
    private String value;
    private final boolean requestParameter;

    public OAuthParameter(String name, String value) {
        this(name, value, true);
    }

    public OAuthParameter(String name, String value, boolean requestParameter) {
        this.name = name;
        this.value = value;
        this.requestParameter = requestParameter;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequestParameter() {
        return requestParameter;
    }
}
