package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Reflective access to objects of the customer's libraries (test frameworks, SoapUI...), whose
 * classes the agent cannot compile against. Fields and no-argument methods are looked up in the
 * object's class and its superclasses, whatever their visibility.
 */
public class ReflectionUtils {
    private static final Logger LOG = LogFactory.getLogger(ReflectionUtils.class);

    private ReflectionUtils() {
    }

    /**
     * @return the field's value, or null (logged) when the object has no such field or it cannot be read
     */
    public static <T> T getFieldSafe(Object instance, String fieldName) {
        try {
            // The cast to T is unchecked, so a wrong type fails only where the caller uses the
            // value. A null instance is caught here and gives null.
            return getField(instance, fieldName);
        } catch (Exception e) {
            LOG.warn("Failed to get field '{}' of {}: {}", fieldName, describe(instance), e.toString());
            return null;
        }
    }

    /**
     * Like getFieldSafe, without logging: for fields that exist only in some library versions.
     */
    public static <T> T getFieldSafeSilent(Object instance, String fieldName) {
        try {
            return getField(instance, fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a field of the object.
     *
     * @param searchSuperClasses look for the field in the superclasses too, not only in the object's class
     * @param logErrors          log a failure (it is never thrown)
     * @return true when the field was set
     */
    public static boolean setFieldSafe(Object instance, String fieldName, Object value, boolean searchSuperClasses, boolean logErrors) {
        try {
            // Without searchSuperClasses, only fields declared by the object's own class are
            // found, so inherited fields give false.
            Field field = searchSuperClasses ? findField(instance.getClass(), fieldName) : instance.getClass().getDeclaredField(fieldName);
            // setAccessible is what allows private fields to be written.
            field.setAccessible(true);
            field.set(instance, value);
            return true;
        } catch (Exception e) {
            if (logErrors) {
                LOG.warn("Failed to set field '{}' of {}: {}", fieldName, describe(instance), e.toString());
            }
            return false;
        }
    }

    /**
     * Sets a property through its setter. A dotted path ("featuresData.enableLineCoverage") goes
     * through the getters of the leading parts; the value is converted to the setter's parameter type
     * (e.g. "true" or "5" for boolean or int).
     *
     * @param logErrors log a failure (it is never thrown)
     * @return true when the setter was called
     */
    public static boolean setValueSafeViaSetter(Object instance, String propertyPath, Object value, boolean logErrors) {
        try {
            Object target = instance;
            // E.g. "featuresData.enableLineCoverage" calls getFeaturesData(), then
            // setEnableLineCoverage(...) on its result. A null intermediate result ends in false.
            String[] parts = propertyPath.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                target = findMethod(target.getClass(), "get" + capitalize(parts[i])).invoke(target);
            }
            String setterName = "set" + capitalize(parts[parts.length - 1]);
            // The first one-parameter method with that name is used, searching from the object's
            // class up. Among overloads in one class, getDeclaredMethods order decides, and that
            // order is unspecified.
            Method setter = findSetter(target.getClass(), setterName);
            setter.setAccessible(true);
            setter.invoke(target, convert(value, setter.getParameterTypes()[0]));
            return true;
        } catch (Exception e) {
            if (logErrors) {
                LOG.warn("Failed to set '{}' of {} to '{}': {}", propertyPath, describe(instance), value, e.toString());
            }
            return false;
        }
    }

    public static Object invokeInstanceMethod(Object instance, String methodName) throws Exception {
        Method method = findMethod(instance.getClass(), methodName);
        // Only no-argument methods are found. setAccessible allows private ones to be called.
        method.setAccessible(true);
        return method.invoke(instance);
    }

    /**
     * @return the method's result, or defaultValue (logging errorMessage) when it cannot be called
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethodSafe(Object instance, String methodName, T defaultValue, String errorMessage) {
        try {
            // Unchecked cast: a result of another type than defaultValue's fails at the caller,
            // not here.
            return (T) invokeInstanceMethod(instance, methodName);
        } catch (Exception e) {
            LOG.warn("{} ({}.{}: {})", errorMessage, describe(instance), methodName, e.toString());
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getField(Object instance, String fieldName) throws Exception {
        Field field = findField(instance.getClass(), fieldName);
        field.setAccessible(true);
        return (T) field.get(instance);
    }

    private static Field findField(Class<?> type, String fieldName) throws NoSuchFieldException {
        // The nearest declaration wins, so a subclass field hides a same-named superclass field.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    private static Method findMethod(Class<?> type, String methodName) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                // getDeclaredMethod never sees interface methods, hence the fallback below.
                return current.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        // e.g. a default method of an interface
        return type.getMethod(methodName);
    }

    private static Method findSetter(Class<?> type, String setterName) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(setterName);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        // null passes through unchanged. For a primitive parameter, invoke then throws and the
        // setter call reports false.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (type == String.class) {
            return text;
        }
        if (type == boolean.class || type == Boolean.class) {
            // parseBoolean gives true only for "true" in any case, so "yes" becomes false without
            // an error.
            return Boolean.parseBoolean(text);
        }
        if (type == int.class || type == Integer.class) {
            // A Number is truncated, e.g. 5.9 becomes 5. The text "5.0" throws
            // NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        }
        if (type.isEnum()) {
            // The text must match a constant name exactly, case included.
            return Enum.valueOf((Class<? extends Enum>) type, text);
        }
        // Other types pass unchanged. invoke then fails if the value does not fit the parameter.
        return value;
    }

    private static String capitalize(String name) {
        // Only the first character is upper-cased, e.g. "url" becomes "Url" and "URL" stays "URL".
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String describe(Object instance) {
        return instance == null ? "null" : instance.getClass().getName();
    }
}
