/*
 * A key that pairs a method from compiled class metadata with the same method parsed from Groovy
 * source, by class name, method name and argument types. The signature side reads argument types
 * from the JVM descriptor, while the source side takes them from MethodSourceInfo. Matching relies
 * on ArgumentType's loose equality, so qualified and simple type names can meet.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MethodIdentifier {
    private String classname;
    private String methodName;
    private List<ArgumentType> argumentTypes;

    public MethodIdentifier(MethodSignature methodSignature) {
        classname = methodSignature.getClassName();
        methodName = methodSignature.getName();
        argumentTypes = extractArgumentTypes(methodSignature.getDescriptor());
    }

    public MethodIdentifier(MethodSourceInfo methodSourceInfo) {
        classname = methodSourceInfo.getClassname();
        methodName = methodSourceInfo.getName();
        argumentTypes = methodSourceInfo.getArgumentTypes();
    }

    private List<ArgumentType> extractArgumentTypes(String descriptor) {
        // Example: the descriptor "(Ljava/lang/String;I)V" yields the argument types
        // "java.lang.String" and "int".
        Type[] originalArgumentTypes = Type.getArgumentTypes(descriptor);
        List<ArgumentType> argumentTypes = new ArrayList<>();

        for (Type type : originalArgumentTypes) {
            String className = type.getClassName();
            argumentTypes.add(new ArgumentType(className));
        }
        return argumentTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MethodIdentifier)) return false;
        MethodIdentifier that = (MethodIdentifier) o;
        return Objects.equals(classname, that.classname) &&
                Objects.equals(methodName, that.methodName) &&
                Objects.equals(argumentTypes, that.argumentTypes);
    }

    @Override
    public int hashCode() {
        // Argument types are left out, so overloads share a hash and equals tells them apart; this
        // stays consistent with equals whatever the argument lists hold.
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
