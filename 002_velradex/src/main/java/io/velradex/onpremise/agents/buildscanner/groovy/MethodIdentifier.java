/*
 * Identifies a method by class name, method name and a list of argument type names. It can be
 * built from a bytecode MethodSignature, whose descriptor is parsed with ASM, or from a
 * MethodSourceInfo taken from the Groovy AST. Built either way, the result can be compared with
 * equals. Two identifiers from different paths are equal only when both paths produce identical
 * type-name strings.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.objectweb.asm.Type;

/**
 * Lombok adds a third constructor taking classname, methodName and argumentTypes in field order.
 */
@AllArgsConstructor
@Getter
@Setter
public class MethodIdentifier {

    private String classname;
    private String methodName;
    private List<ArgumentType> argumentTypes;

    public MethodIdentifier(MethodSignature methodSignature) {
        this.classname = methodSignature.getClassName();
        this.methodName = methodSignature.getName();
        this.argumentTypes = extractArgumentTypes(methodSignature.getDescriptor());
    }

    public MethodIdentifier(MethodSourceInfo methodSourceInfo) {
        this.classname = methodSourceInfo.getClassname();
        this.methodName = methodSourceInfo.getName();
        // The source object's list instance is stored as is, so later changes to either list show
        // in both.
        argumentTypes = methodSourceInfo.getArgumentTypes();
    }

    private List<ArgumentType> extractArgumentTypes(String descriptor) {
        // ASM turns a descriptor such as "(Ljava/lang/String;[I)V" into the types java.lang.String
        // and int[]. getClassName reports them in that dotted, bracketed form.
        Type[] originalArgumentTypes = Type.getArgumentTypes(descriptor);

        List<ArgumentType> argumentTypes = new ArrayList<>();
        for (Type type : originalArgumentTypes) {
            String className = type.getClassName();

            ArgumentType argumentType = new ArgumentType(className);
            argumentTypes.add(argumentType);
        }
        return argumentTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MethodIdentifier)) return false;
        MethodIdentifier that = (MethodIdentifier) o;
        return Objects.equals(classname, that.classname) &&
                Objects.equals(methodName, that.methodName)
                && Objects.equals(argumentTypes, that.argumentTypes);

    }

    @Override
    public int hashCode() {

        // The hash leaves out argumentTypes, so overloads of one method share a bucket. It still
        // agrees with equals, because equal identifiers always have the same class and method
        // name.
        return Objects.hash(classname, methodName);
    }

    @Override
    public String toString() {
        return "MethodIdentifier{" +
                "classname='" + classname + '\'' +
                ", methodName='" + methodName + '\'' +
                ", argumentTypes=" + argumentTypes +
                '}';
    }
}
