package io.velradex.onpremise.agents.infra.configuration.properties;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SlPropertiesResolverHelper {

    /**
     * The values of the public static String constants of the classes and of their nested classes.
     */
    public static Set<String> resolveSlPropertyNames(Collection<Class<?>> classes) {
        // TreeSet keeps the names sorted and drops duplicates found across classes.
        Set<String> names = new TreeSet<>();
        for (Class<?> clazz : classes) {
            resolveSlPropertyNames(clazz, names);
        }
        return names;
    }

    /**
     * Adds the class's property names to the given set (a new one when null) and returns it.
     */
    public static Set<String> resolveSlPropertyNames(Class<?> clazz, Set<String> names) {
        Set<String> result = names != null ? names : new TreeSet<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only fields declared on the class itself, not inherited ones. The type must be
            // exactly String.
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && field.getType() == String.class) {
                try {
                    // field.get(null) works because the field is static. It may run the class's
                    // static initializer.
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value != null) {
                        result.add((String) value);
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // a field that cannot be read holds no usable name
                }
            }
        }
        // Recurses into nested classes at any depth, all adding to the same set.
        for (Class<?> nested : clazz.getDeclaredClasses()) {
            resolveSlPropertyNames(nested, result);
        }
        return result;
    }

    /**
     * The name without dots and underscores, lower-cased, so "sl_test_key", "SL.TEST.KEY" and
     * "slTestKey" all give "sltestkey". Null for null.
     */
    public static String unifyPropertyName(String name) {
        if (name == null) {
            return null;
        }
        // Other characters such as '-' are kept, so "sl-key" and "slkey" stay different.
        return name.replace(".", "").replace("_", "").toLowerCase();
    }
}
