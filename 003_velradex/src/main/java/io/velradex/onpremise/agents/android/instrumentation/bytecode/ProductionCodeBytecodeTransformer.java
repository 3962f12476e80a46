/*
 * Instruments one production class per call. It first runs ComponentOnDestroyMethodCreation on the
 * class, then rewrites every method: it removes earlier hit-report and footprint-flush calls, adds
 * a fresh hit report and applies the onDestroy transformation. The MethodCounter lives as long as
 * this transformer, so method numbers keep rising across classes. Each class's collected ids are
 * merged into one shared index.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import io.velradex.bytecode.model.MethodCharacteristic;
import io.velradex.bytecode.transform.ClassTransformer;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.method.Instructions;
import io.velradex.onpremise.agents.android.instrumentation.MethodIdIndex;

import java.nio.file.Path;
import java.util.List;

public class ProductionCodeBytecodeTransformer implements BytecodeTransformer {

    public static final String VELRADEX_INSTRUMENTATION_CLASS = "io.velradex.onpremise.agents.android.VelraDex";

    private final ClassTransformer classTransformer;

    private final MethodCounter methodCounter = new MethodCounter();

    private final ComponentOnDestroyMethodTransformation componentOnDestroyMethodTransformation;

    private final MethodIdIndex indexToMethodId = new MethodIdIndex();
    private final List<String> componentClassNames;

    public ProductionCodeBytecodeTransformer(ClassTransformer classTransformer,
                                             List<String> componentClassNames) {
        this.classTransformer = classTransformer;
        this.componentClassNames = componentClassNames;
        this.componentOnDestroyMethodTransformation = new ComponentOnDestroyMethodTransformation(this.componentClassNames);
    }

    public byte[] transform(Path classPath, byte[] bytes) {
        byte[]  bytecodeWithOnDestroyAssured = classTransformer.transform(bytes, new ComponentOnDestroyMethodCreation(componentClassNames));

        // Removing calls left by a previous run keeps already-instrumented input from reporting or
        // flushing twice per method.
        MethodTransformation deletePreviousVelradexInstrumentation = Instructions
                .deleteVoidMethodCall(MethodHitsCollectingInstrumentation.REPORT_METHOD_HIT_METHOD)
                .andThen(Instructions.deleteVoidMethodCall(ComponentOnDestroyMethodTransformation.FLUSH_FOOTPRINTS));

        // A fresh instance per class means its index holds only this class's methods, which are
        // merged below.
        MethodHitsCollectingInstrumentation methodHitsCollectingInstrumentation = new MethodHitsCollectingInstrumentation(classPath, methodCounter);

        byte[] transformed = classTransformer.transformMethod(bytecodeWithOnDestroyAssured,
                        MethodCharacteristic.ANY_METHOD,
                        deletePreviousVelradexInstrumentation
                                .andThen(methodHitsCollectingInstrumentation)
                                .andThen(componentOnDestroyMethodTransformation)
                );

        indexToMethodId.merge(methodHitsCollectingInstrumentation.getIndexToMethodId());

        return transformed;
    }

    /**
     * This index builds up over all transform calls so far, so read it after the last class to get
     * the complete table.
     */
    public MethodIdIndex getIndexToMethodId() {
        return indexToMethodId;
    }

}
