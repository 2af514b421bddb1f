package oblanex.extraction;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    // Calls the method declared on the object's class or a superclass (private or static ones too),
    // with arguments given as type-then-value pairs, and casts the result to the given type.
    public static <R, A, B, C> R invokeMethod(Object obj, String str, Class<R> cls, Class<A> cls2, A a, Class<B> cls3, B b, Class<C> cls4, C c) {
        for (Class<?> cls5 = obj.getClass(); cls5 != null; cls5 = cls5.getSuperclass()) {
            Method method;
            try {
                method = cls5.getDeclaredMethod(str, cls2, cls3, cls4);
            } catch (NoSuchMethodException unused) {
                continue;
            }
            method.setAccessible(true);
            try {
                return cls.cast(method.invoke(obj, a, b, c));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot call " + str, e);
            } catch (InvocationTargetException e2) {
                throw new IllegalStateException(str + " failed", e2.getCause());
            }
        }
        throw new IllegalStateException("No method " + str + " in " + obj.getClass().getName());
    }

    // The named field of the object's class or a superclass, made accessible; null if there is none.
    public static Field findField(Object obj, String str) {
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field declaredField = cls.getDeclaredField(str);
                declaredField.setAccessible(true);
                return declaredField;
            } catch (NoSuchFieldException unused) {
            }
        }
        return null;
    }
}
