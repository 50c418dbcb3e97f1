package MiraRio;

/**
 * Describes an error reported by a service: its message.
 */
public class ServiceException {
    private final String message;

    public ServiceException(String message) {
        this.message = message;
    }

    public static class Builder {
        private String message;

        public Builder withMessage(MessageSource source, String format, Object... args) {
            this.message = MessageFormatter.format(source, format, args);
            return this;
        }

        private int code;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public ServiceException build() {
            ServiceException detail = new ServiceException(message);
            detail.code = code;
            return detail;
        }
    }

    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
