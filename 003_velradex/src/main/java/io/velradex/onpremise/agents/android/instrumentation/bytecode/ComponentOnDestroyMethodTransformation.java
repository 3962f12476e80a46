/*
 * Works on onDestroy methods as they are visited. A method is changed only when it is a public
 * onDestroy and its owner class appears in the component list. Its ON_DESTROY description is also
 * the template that ComponentOnDestroyMethodCreation uses to build a new onDestroy method.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import io.velradex.bytecode.instructions.Calls;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.method.Instructions;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Appends a static call to VelraDex.flushAll to onDestroy, but only in the listed component
 * classes.
 */
public class ComponentOnDestroyMethodTransformation extends MethodTransformation {

    /**
     * Describes a public method named onDestroy. The same description serves both for matching
     * here and as the base of the generated method.
     */
    public static final SpecificMethod ON_DESTROY = SpecificMethod.builder()
            .accessFlag(Opcodes.ACC_PUBLIC)
            .name("onDestroy")
            .build();

    /**
     * The static method called at the end of a matching onDestroy; its owner is given as a dotted
     * class name.
     */
    public static final SpecificMethod FLUSH_FOOTPRINTS = SpecificMethod.builder()
            .name("flushAll")
            .ownerClassName("io.velradex.onpremise.agents.android.VelraDex")
            .build();

    /**
     * Owner names are compared against this list as exact strings, so they must use the same
     * naming form as SpecificMethod.getOwnerClassName.
     */
    private final List<String> componentClassNames;

    public ComponentOnDestroyMethodTransformation(List<String> componentClassNames) {
        this.componentClassNames = componentClassNames;
    }

    @Override
    public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod specificMethod) {

        // Both tests must pass: an onDestroy in a class missing from the list falls through
        // unchanged.
        if (ON_DESTROY.matches(specificMethod) && (componentClassNames.contains(specificMethod.getOwnerClassName()))) {
            return Instructions.append(
                    Calls.callStatic(
                            FLUSH_FOOTPRINTS
                    )
            ).apply(methodVisitor, specificMethod);
        }
        // Every other method keeps the original visitor and is left as it was.
        return methodVisitor;
    }
}
