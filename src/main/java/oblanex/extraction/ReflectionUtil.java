/*
 * Finds fields and three-argument methods by name along an object's class chain and makes them
 * accessible. findField reports a missing field as null, while invokeMethod reports a missing
 * method as IllegalStateException.
 */
package oblanex.extraction;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    // Calls the method declared on the object's class or a superclass (private or static ones too),
    // with arguments given as type-then-value pairs, and casts the result to the given type.
    public static <R, A, B, C> R invokeMethod(Object target, String name, Class<R> returnType, Class<A> type1, A arg1, Class<B> type2, B arg2, Class<C> type3, C arg3) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            Method method;
            try {
                // getDeclaredMethod looks only at cls itself, which is why the loop climbs. The
                // parameter types must match exactly: a subtype does not match.
                method = cls.getDeclaredMethod(name, type1, type2, type3);
            } catch (NoSuchMethodException ignored) {
                continue;
            }
            method.setAccessible(true);
            try {
                // A result that is not of the requested type throws ClassCastException.
                return returnType.cast(method.invoke(target, arg1, arg2, arg3));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot call " + name, e);
            } catch (InvocationTargetException e) {
                // Wraps the method's own exception, not the reflective wrapper.
                throw new IllegalStateException(name + " failed", e.getCause());
            }
        }
        throw new IllegalStateException("No method " + name + " in " + target.getClass().getName());
    }

    // The named field of the object's class or a superclass, made accessible; null if there is none.
    public static Field findField(Object target, String name) {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
