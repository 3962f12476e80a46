package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;

public class MethodNamingHelper {
    /**
     * A constructor has a V return type in its descriptor, so its display name reads e.g. "public
     * void <init>(String)".
     */
    public static final String CONSTRUCTOR_NAME = "<init>";

    public static boolean isCtor(String methodName) {
        return CONSTRUCTOR_NAME.equals(methodName);
    }

    /**
     * The display name the build mapping and the custom exclude rules use:
     * "[access] [return-type] [method-name]([param types])" with simple type names, e.g.
     * "private int myMethod(String, int, long)"; package-private methods have no access word.
     */
    public static String buildDisplayNameForBuildMapping(MethodSignature mSig) {
        StringBuilder sb = new StringBuilder();
        String access = accessWord(mSig.getAccess());
        if (!access.isEmpty()) {
            sb.append(access).append(' ');
        }
        // Return and parameter types come from the descriptor. For example,
        // "(Ljava/lang/String;I)J" named run gives "long run(String, int)".
        sb.append(simpleName(Type.getReturnType(mSig.getDescriptor()))).append(' ').append(mSig.getName()).append('(');
        Type[] argumentTypes = Type.getArgumentTypes(mSig.getDescriptor());
        for (int i = 0; i < argumentTypes.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(simpleName(argumentTypes[i]));
        }
        return sb.append(')').toString();
    }

    private static String accessWord(int access) {
        // Valid class files set at most one of these three flags. Other flags such as static or
        // final never show in the name.
        if ((access & Opcodes.ACC_PUBLIC) != 0) {
            return "public";
        }
        if ((access & Opcodes.ACC_PROTECTED) != 0) {
            return "protected";
        }
        if ((access & Opcodes.ACC_PRIVATE) != 0) {
            return "private";
        }
        return "";
    }

    /**
     * "java.lang.String[]" gives "String[]"; primitives stay as they are.
     */
    private static String simpleName(Type type) {
        String className = type.getClassName();
        // lastIndexOf gives -1 for primitives and default-package classes, and +1 then keeps the
        // whole name. Nested classes keep their '$', e.g. "Map$Entry".
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
