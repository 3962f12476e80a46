package io.velradex.bytecode.model;

import io.velradex.dependencies.org.objectweb.asm.Type;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * A method: to generate (with its instructions), to call, or as read from a class file. Class
 * names are binary names ("a.b.C"). A method read from a class file carries its descriptor; one
 * built here gets it from argTypes and returnType (null meaning void).
 */
@Getter
@Builder(toBuilder = true)
@SuppressWarnings("rawtypes")
public class SpecificMethod {
    private final int accessFlag;
    private final String name;
    private final String ownerClassName;
    @Singular
    private final List<Class> argTypes;
    private final Class<?> returnType;
    private final String descriptor;
    private final String[] exceptions;
    @Singular
    private final List<Instruction> instructions;

    public String getDescriptor() {
        // An explicit descriptor wins over argTypes and returnType.
        if (descriptor != null) {
            return descriptor;
        }
        // E.g. argTypes int and String with returnType null give "(ILjava/lang/String;)V".
        Type[] arguments = argTypes.stream().map(Type::getType).toArray(Type[]::new);
        return Type.getMethodDescriptor(returnType == null ? Type.VOID_TYPE : Type.getType(returnType), arguments);
    }

    public String getOwnerInternalName() {
        // ownerClassName must be set for this call.
        return ownerClassName.replace('.', '/');
    }

    /**
     * Whether the given method is this one: same name and descriptor, and the same owner when this
     * one names an owner. Access flags are not compared.
     */
    public boolean matches(SpecificMethod method) {
        // Both sides go through getDescriptor, so a method built from argTypes matches one read
        // from a class file.
        return name.equals(method.getName())
                && getDescriptor().equals(method.getDescriptor())
                && (ownerClassName == null || ownerClassName.equals(method.getOwnerClassName()));
    }
}
