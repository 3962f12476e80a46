/*
 * Records a Groovy method taken from its AST node: declaring class, rendered source, MD5 hash of
 * that source, name, parameter type names and whether the compiler generated it. The constructor
 * fills these in order, and it renders the code twice: once for sourceCode and once inside the
 * hash call. A failed hash is reported as a warning and leaves hash null, while the rest of the
 * record is still built. MethodIdentifier reads the class, name and argument types from this
 * record.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.codehaus.groovy.ast.ClassNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.MethodNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.Parameter;

@Getter
@Setter
@EqualsAndHashCode
public class MethodSourceInfo {
    private String classname;
    private String sourceCode;
    private String hash;
    private String name;
    private List<ArgumentType> argumentTypes;
    private HashingUtils hashingUtils = new HashingUtils();
    private boolean generated;

    public MethodSourceInfo(MethodNode methodNode){
        this.classname = methodNode.getDeclaringClass().getName();
        // Rendering is not guarded here, so a runtime exception from the visitor escapes the
        // constructor, unlike a hash failure.
        this.sourceCode = GroovyUtils.getSourceCode(methodNode.getCode());
        this.hash = getSourceCodeHash(methodNode);
        this.name = methodNode.getName();
        this.argumentTypes = extractArgumentTypes(methodNode.getParameters());
        // Synthetic methods or methods without a source line are treated as compiler-generated
        this.generated = methodNode.isSynthetic() || methodNode.getLineNumber() == -1;
    }

    private String getSourceCodeHash(MethodNode methodNode) {
        try {
            return GroovyUtils.getSourceCodeHash(methodNode.getCode());
        } catch (Throwable e) {
            String message = String.format("Failed to calculate source hash for method %s at %s. error: %s", methodNode.getName(), methodNode.getClass(), e);
            AgentLifeCycle.notifyWarningMsg(message);
            return null;
        }
    }


    private List<ArgumentType> extractArgumentTypes(Parameter[] params) {
        List<ArgumentType> argumentTypes = new ArrayList<>();
        for (Parameter parameter : params){
            ClassNode originType = parameter.getOriginType();

            // For an array parameter the name is the component type's toString(false) text
            // followed by "[]". Other types use getText. Only one "[]" is appended, for the outer
            // array level.
            String type = originType.isArray() ? originType.getComponentType().toString(false) + "[]" : originType.getText();
            ArgumentType argumentType = new ArgumentType(type);
            argumentTypes.add(argumentType);
        }

        return argumentTypes;
    }

    @Override
    public String toString() {
        return "SourceMethod{" +
                "classname='" + classname + '\'' +
                ", name='" + name + '\'' +
                ", argumentTypes=" + argumentTypes +
                ", generatedByCompiler=" + generated +
                '}';
    }

}
