/*
 * Thin static wrappers over array copying, current-thread lookup, monitor wait and notify, and raw
 * map get and put, so that callers reach these platform calls through one class.
 */
package MiraRio;

import java.util.Map;

class CoreUtils
{
    public static void copyBytes(final byte[] source, final int sourceOffset, final byte[] target, final int targetOffset, final int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }
    
    public static Thread currentThread() {
        return Thread.currentThread();
    }
    
    /**
     * Object.notifyAll requires the caller to hold the monitor's lock, otherwise it throws
     * IllegalMonitorStateException.
     */
    public static void notifyAllWaiters(final Object monitor) {
        monitor.notifyAll();
    }
    
    /**
     * The caller must hold the monitor's lock. An interruption is logged and the thread's
     * interrupt flag is set again, so the method returns normally and a caller can tell it apart
     * from a timeout only by checking that flag.
     */
    public static void waitFor(final Object monitor, final int timeoutMillis) {
        try {
            monitor.wait(timeoutMillis);
        }
        catch (InterruptedException ex) {
            ExceptionLogger.log(ex);
            Thread.currentThread().interrupt();
        }
    }
    
    public static Object mapGet(final Map map, final Object key) {
        return map.get(key);
    }
    
    public static void mapPut(final Map map, final Object key, final Object value) {
        map.put(key, value);
    }
}
