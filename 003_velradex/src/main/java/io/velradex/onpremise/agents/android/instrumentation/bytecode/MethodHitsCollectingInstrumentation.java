/*
 * Gives each visited method a number from a shared MethodCounter. It records that number, a unique
 * method id and the source class file path in its own MethodIdIndex, and prepends a static call
 * that reports the method's hit. Callers read the collected entries through getIndexToMethodId.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import io.velradex.bytecode.instructions.Calls;
import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.method.Instructions;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.android.instrumentation.MethodIdIndex;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodName;

import java.nio.file.Path;
import java.util.Arrays;

public class MethodHitsCollectingInstrumentation extends MethodTransformation {

    /**
     * Static reportMethodHit(int) on VelraDex. The same descriptor is used to find and delete
     * calls injected by an earlier run before instrumenting again.
     */
    public static final SpecificMethod REPORT_METHOD_HIT_METHOD = SpecificMethod.builder()
            .name("reportMethodHit")
            .ownerClassName("io.velradex.onpremise.agents.android.VelraDex")
            .argType(Integer.TYPE)
            .returnType(null)
            .build();

    private final MethodIdIndex indexToMethodId = new MethodIdIndex();
    private final MethodCounter methodCounter;
    private final Path sourceClassFilePath;

    public MethodHitsCollectingInstrumentation(Path sourceClassFilePath, MethodCounter methodCounter) {
        this.sourceClassFilePath = sourceClassFilePath;
        this.methodCounter = methodCounter;
    }

    public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method) {
        // The index stores the counter value from before the increment, but the injected call
        // passes one more. So the first method seen is stored as 0 and reports 1.
        int count = methodCounter.getAndInc();
        String uniqueId = getUniqueId(method);

        indexToMethodId.addToIndex(count, uniqueId, sourceClassFilePath.toString());

        return Instructions.prepend(reportMethodHit(count + 1))
                .apply(methodVisitor, method);
    }

    /**
     * The id combines access flags, owner.name, descriptor and declared exceptions. The descriptor
     * includes parameter types, so overloads get distinct ids.
     */
    private String getUniqueId(SpecificMethod specificMethod) {
        String classAndMethodName = specificMethod.getOwnerClassName() + "." + specificMethod.getName();
        int accessFlag = specificMethod.getAccessFlag();
        String descriptor = specificMethod.getDescriptor();
        String elementId = MethodName.getElementId(accessFlag, classAndMethodName, descriptor);
        String exceptions = Arrays.toString(specificMethod.getExceptions());
        return MethodName.createMethodUniqueId(accessFlag, elementId, descriptor, exceptions);
    }

    public MethodIdIndex getIndexToMethodId() {
        return indexToMethodId;
    }

    private Instruction reportMethodHit(int count) {
        return Calls.callStatic(REPORT_METHOD_HIT_METHOD, count);
    }

}
