// Stand-in for the host platform: calls a method of a service that an app's service factory hands out.
package kd.bos.servicehelper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    /**
     * Asks "<factoryName trimmed>.ServiceFactory".getService(serviceName) for the service and invokes its public method
     * of that name whose parameters take the arguments. Every app runs in this one process, so appId routes nowhere.
     */
    public static Object invokeService(String factoryName, String appId, String serviceName, String methodName, Object... args) {
        Object[] arguments = args == null ? new Object[0] : args;
        String factoryClass = factoryName.trim() + ".ServiceFactory";
        Object service;
        try {
            Class<?> factory = Class.forName(factoryClass, true, classLoader());
            service = factory.getMethod("getService", String.class).invoke(null, serviceName);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new KDBizException("no service factory " + factoryClass + ": " + e);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
        if (service == null) {
            throw new KDBizException("no service " + serviceName + " in " + factoryClass);
        }
        Method method = findMethod(service.getClass(), methodName, arguments);
        try {
            return method.invoke(service, arguments);
        } catch (IllegalAccessException e) {
            throw new KDBizException("cannot call " + serviceName + "." + methodName + ": " + e);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader == null ? DispatchServiceHelper.class.getClassLoader() : loader;
    }

    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length && accepts(method, args)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new KDBizException("no method " + methodName + " with " + args.length + " arguments in " + type.getName());
    }

    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            Class<?> type = types[i].isPrimitive() ? wrapper(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> primitive) {
        return MethodType.methodType(primitive).wrap().returnType();
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new KDBizException(String.valueOf(cause));
    }
}
