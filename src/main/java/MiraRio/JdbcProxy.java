/*
 * Lets plain objects serve as JDBC objects: wrap builds a dynamic proxy for one interface, and
 * invoke answers the wrapper methods and equals itself and sends every other call by reflection to
 * the target.
 */
package MiraRio;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Gives a driver object a JDBC interface: each call goes to the object's public method of the same name and
 * parameter types; a method the object doesn't have is not supported (SQLFeatureNotSupportedException).
 */
public class JdbcProxy implements InvocationHandler {
    private final Object target;

    private JdbcProxy(Object target) {
        this.target = target;
    }

    public static <T> T wrap(Class<T> jdbcInterface, Object target) {
        return jdbcInterface.cast(Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class<?>[]{jdbcInterface},
                new JdbcProxy(target)));
    }

    public static SQLFeatureNotSupportedException unsupported(String method) {
        return new SQLFeatureNotSupportedException(method + " is not supported.");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // These are answered here, not by the target: the checks are made against the proxy, and
        // equality is identity of the proxy.
        switch (method.getName()) {
            case "isWrapperFor":
                return ((Class<?>) args[0]).isInstance(proxy);
            case "unwrap":
                if (((Class<?>) args[0]).isInstance(proxy)) {
                    return proxy;
                }
                throw new SQLException("Not a wrapper for " + args[0] + ".");
            case "equals":
                return proxy == args[0];
            default:
                break;
        }
        Method own;
        try {
            // The target method must be public and take exactly the interface method's parameter
            // types; hashCode and toString are found on the target this way.
            own = target.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            throw unsupported(method.getName());
        }
        try {
            return own.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception, so an SQLException it throws reaches the caller
            // unwrapped.
            throw e.getCause();
        }
    }
}
