/*
 * Declares the callbacks a logger implements to receive coded messages, events and groups of two
 * to four string fields, with flush as the only call that carries no data.
 */
package MiraRio;

public interface LogListener
{
    void logMessage(int code, String message);
    
    /**
     * The widest callback, taking an event kind, a text, two numbers and four separate string
     * fields at once.
     */
    void logEvent(int kind, String text, int number, String field1, String field2, String field3, String field4, int extra);
    
    void logPair(String first, String second);
    
    void logTriple(String first, String second, String third);
    
    void logAudit(String first, String second, String third);
    
    void logQuad(String first, String second, String third, String fourth);
    
    void logText(String text);
    
    void flush();
    
    void logEntry(String first, String second, int number, String third);
    
    void logDebug(String first, String second, String third, String fourth);
    
    void logWarning(String first, String second, int number, String third);
    
    void logError(String first, String second, String third);
}
