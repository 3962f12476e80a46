/*
 * Turns ASM access flags and method descriptors into readable strings and joins them into one
 * method id. createMethodUniqueId first builds an element id from modifiers, return type,
 * owner-qualified name and argument types. It then prefixes the raw access number and appends the
 * descriptor and the exception list, each separated by " | ". Every method is static and keeps no
 * state.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.infra.utils.instrumentation.BytecodeMethodAccessHelper;

import java.util.Arrays;

import io.velradex.dependencies.org.objectweb.asm.Type;

public final class MethodName
{
    /**
     * Create an id to be used as method name - including the full signature (arguments etc.)
     *
     * @param access
     *                      method name access modifiers
     * @param className
     *                      internal class name
     * @param originalMethodName
     *                      original method name
     * @param description
     *                      description of the member
     * @param exceptions
     *                      exceptions declared by the method
     * @return
     *                      the access flags, the element id, the descriptor and the exceptions,
     *                      separated by " | "
     */
    public static String createMethodUniqueId(int access, String className, String originalMethodName, String description, String[] exceptions) {
        String fullMethodName = className + "." + originalMethodName;
        String methodId = getElementId(access, fullMethodName, description);
        // Arrays.toString gives "null" for a null exceptions array and "[]" for an empty one, so a
        // method with no declared exceptions still produces a four-part id.
        return createMethodUniqueId(access, methodId, description, Arrays.toString(exceptions));
    }

    /**
     * ASM Type.toString yields the descriptor form. For example, public static access, name
     * "a/B.run" and desc "(I)Ljava/lang/String;" give "public static Ljava/lang/String;
     * a/B.run[I]". Two arguments would show as "[I, J]".
     */
    public static String getElementId(int access, String name, String desc) {
        StringBuilder methodNameSb = new StringBuilder();
        String modifiers = accessToString(access);
        methodNameSb.append(modifiers);

        Type returnType = Type.getReturnType(desc);

        methodNameSb.append(returnType);
        methodNameSb.append(" ").append(name);

        Type[] argTypes = Type.getArgumentTypes(desc);
        methodNameSb.append(Arrays.toString(argTypes));

        return methodNameSb.toString();
    }

    /**
     * Words come out in this fixed order no matter how the bits are set. Each is followed by a
     * space, so a non-empty result ends in a space that separates it from the return type in
     * getElementId. With no matching flags the result is empty.
     */
    public static String accessToString(int access) {
        StringBuilder sb = new StringBuilder();

        if (BytecodeMethodAccessHelper.isPrivate(access))
            sb.append("private ");

        if (BytecodeMethodAccessHelper.isProtected(access))
            sb.append("protected ");

        if (BytecodeMethodAccessHelper.isPublic(access))
            sb.append("public ");

        if (BytecodeMethodAccessHelper.isStatic(access))
            sb.append("static ");

        if (BytecodeMethodAccessHelper.isSynchronized(access))
            sb.append("synchronized ");

        if (BytecodeMethodAccessHelper.isFinal(access))
            sb.append("final ");

        if (BytecodeMethodAccessHelper.isNative(access))
            sb.append("native ");

        if (BytecodeMethodAccessHelper.isBridge(access))
            sb.append("bridge ");

        if (BytecodeMethodAccessHelper.isVarargs(access))
            sb.append("varargs ");

        if (BytecodeMethodAccessHelper.isStrict(access))
            sb.append("strictfp ");

        if (BytecodeMethodAccessHelper.isAbstract(access))
            sb.append("abstract ");

        return sb.toString();
    }

    /**
     * Writes access as a plain decimal number, for example 9 for public static, so the id keeps
     * the exact flag bits as well as the readable modifiers.
     */
    public static String createMethodUniqueId(int access, String methodId, String descriptor, String exceptions) {
        StringBuilder builder = new StringBuilder();
        builder.append(access);
        builder.append(" | ");
        builder.append(methodId);
        builder.append(" | ");
        builder.append(descriptor);
        builder.append(" | ");
        builder.append(exceptions);

        return builder.toString();
    }

}
