package MiraRio;

import java.util.Map;

class CoreUtils
{
    public static void copyBytes(final byte[] array, final int n, final byte[] array2, final int n2, final int n3) {
        System.arraycopy(array, n, array2, n2, n3);
    }
    
    public static Thread currentThread() {
        return Thread.currentThread();
    }
    
    public static void notifyAllWaiters(final Object o) {
        o.notifyAll();
    }
    
    public static void waitFor(final Object o, final int n) {
        try {
            o.wait(n);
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
