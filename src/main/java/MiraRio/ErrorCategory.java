package MiraRio;

/**
 * The part of the driver an error comes from; it is the error's code.
 */
public enum ErrorCategory {
    STMT, CORE, OAUTH, DATA_SOURCE
}
