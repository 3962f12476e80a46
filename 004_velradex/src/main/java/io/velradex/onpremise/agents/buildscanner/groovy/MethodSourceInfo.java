/*
 * Gathers, from a Groovy MethodNode, the declaring class name, the method's source text and its
 * hash, the method name, the argument type names, and whether the method counts as generated. The
 * constructor fills every field in one pass. Only the hashing step is guarded: any Throwable there
 * is reported as a warning and leaves the hash null. Lombok supplies accessors, equals and
 * hashCode, while toString is written by hand.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.dependencies.org.codehaus.groovy.ast.ClassNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.MethodNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.Parameter;
import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Container for Groovy MethodNode data
 *
 */
@Data
public class MethodSourceInfo {
    /**
     * Full qualified class name
     */
    private String classname;

    private String sourceCode;

    private String hash;

    private String name;

    private List<ArgumentType> argumentTypes;

    private HashingUtils hashingUtils = new HashingUtils();

    private boolean generated;

    public MethodSourceInfo(MethodNode methodNode) {
        this.classname = methodNode.getDeclaringClass().getName();
        this.sourceCode = GroovyUtils.getSourceCode(methodNode.getCode());
        // If hashing fails, hash stays null, while a failure in the source-text step above still
        // reaches the caller.
        this.hash = getSourceCodeHash(methodNode);

        this.name = methodNode.getName();

        this.argumentTypes = extractArgumentTypes(methodNode.getParameters());

        // A method is treated as generated when the compiler marks it synthetic or when its node
        // has no source line, which Groovy records as -1.
        this.generated = methodNode.isSynthetic() || (methodNode.getLineNumber() == -1);
    }

    private String getSourceCodeHash(MethodNode methodNode) {
        try {
            return GroovyUtils.getSourceCodeHash(methodNode.getCode());
        } catch (Throwable e) {
            String message = String.format("Failed to calculate source hash for method %s at %s. error: %s", methodNode.getName(), methodNode.getClass(),
              e);
            AgentLifeCycle.notifyWarningMsg(message);
            return null;
        }
    }

    private List<ArgumentType> extractArgumentTypes(Parameter[] params) {
        List<ArgumentType> argumentTypes = new ArrayList<>();
        for (Parameter parameter : params) {
            ClassNode originType = parameter.getOriginType();
            // Array parameters are rebuilt as the component type's name plus "[]". Other
            // parameters use the origin type's text, which is the type as declared rather than as
            // resolved.
            String type = originType.isArray() ? (originType.getComponentType().toString(false)) + "[]" : originType.getText();
            argumentTypes.add(new ArgumentType(type));
        }

        return argumentTypes;
    }

    @Override
    public String toString() {
        // sourceCode and hash are left out, which keeps log output short.
        return "SourceMethod{" +
          "classname='" + classname + '\'' +

          ", name='" + name + '\'' +
          ", argumentTypes=" + argumentTypes +
          ", generatedByCompiler=" + generated +
          '}';
    }
}
