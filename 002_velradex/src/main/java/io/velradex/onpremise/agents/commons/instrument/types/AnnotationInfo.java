package io.velradex.onpremise.agents.commons.instrument.types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;

/**
 * An annotation of a class or method: its simple name ("Test"), its class name ("org.junit.Test")
 * and its simple (non-array, non-annotation) values. Class values are kept as class names, enum
 * values as the constant name.
 */
@Data
@NoArgsConstructor
public class AnnotationInfo {
    private String name;
    private String className;
    /**
     * Initialised so an instance from the no-args constructor has an empty map, not null.
     */
    private Map<String, Object> simpleValues = new LinkedHashMap<>();

    public AnnotationInfo(String descriptor) {
        // "Lorg/junit/Test;" gives "org.junit.Test".
        this.className = Type.getType(descriptor).getClassName();
        // With no '.', lastIndexOf gives -1 and the substring starts at 0.
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        // For a nested class, "com.x.Outer$Inner" gives the name "Inner".
        this.name = simpleName.substring(simpleName.lastIndexOf('$') + 1);
    }

    public static AnnotationInfo fromNode(AnnotationNode node) {
        AnnotationInfo info = new AnnotationInfo(node.desc);
        // ASM stores values as one flat list alternating name and value, or null when none were
        // given.
        List<Object> values = node.values;
        if (values != null) {
            // name/value pairs
            for (int i = 0; i + 1 < values.size(); i += 2) {
                Object value = toSimpleValue(values.get(i + 1));
                // Arrays and nested annotations give null and are left out, not stored as null.
                if (value != null) {
                    info.simpleValues.put((String) values.get(i), value);
                }
            }
        }
        return info;
    }

    private static Object toSimpleValue(Object value) {
        if (value instanceof Type) {
            // A class value becomes its class name, e.g. "java.lang.String".
            return ((Type) value).getClassName();
        }
        // Element 0 is the enum's descriptor, element 1 the constant name.
        if (value instanceof String[]) {
            // enum: {descriptor, constant name}
            return ((String[]) value)[1];
        }
        if (value instanceof List || value instanceof AnnotationNode) {
            return null;
        }
        // Strings and boxed primitives are kept as ASM gives them.
        return value;
    }
}
