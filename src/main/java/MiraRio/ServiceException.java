package MiraRio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes an error reported by a service: its message, its code (an HTTP status or the service's number; 0 when
 * none), its category, and named arguments (such as the columns a request lacks).
 */
public class ServiceException {
    private final String message;

    public ServiceException(String message) {
        this.message = message;
    }

    public ServiceException(int code, String message) {
        this(message);
        this.code = code;
    }

    public ServiceException(ErrorCategory category, String message) {
        this(message);
        this.category = category;
    }

    public static class Builder {
        private String message;

        public Builder withMessage(MessageSource source, String format, Object... args) {
            this.message = MessageFormatter.format(source, format, args);
            return this;
        }

        private int code;
        private ErrorCategory category;
        private final Map<String, String> arguments = new LinkedHashMap<String, String>();

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder argument(String name, String value) {
            arguments.put(name, value);
            return this;
        }

        public ServiceException build() {
            ServiceException detail = new ServiceException(message);
            detail.code = code;
            detail.category = category;
            detail.arguments.putAll(arguments);
            return detail;
        }
    }

    private int code;
    private ErrorCategory category;
    private final Map<String, String> arguments = new LinkedHashMap<String, String>();

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public Map<String, String> getArguments() {
        return arguments;
    }

    /** The detail of a driver error: its message, its code when it is a number, its category when it names one. */
    public static ServiceException from(DataSourceException ex) {
        ServiceException detail = new ServiceException(ConfigUtil.parseInt(ex.getCode(), 0), ex.getMessage());
        for (ErrorCategory c : ErrorCategory.values()) {
            detail.category = c.name().equals(ex.getCode()) ? c : detail.category;
        }
        return detail;
    }

    /** The same error with another message. */
    public ServiceException withMessage(String message) {
        ServiceException detail = new ServiceException(code, message);
        detail.category = category;
        detail.arguments.putAll(arguments);
        return detail;
    }
}
