/*
 * Configures instrumentation of Karate's FeatureRuntime. It puts run with descriptor ()V into the
 * inherited methodsToRename map, hands out a FeatureRuntimeEndVisitor that appends the new run at
 * class end, and builds no per-method visitors.
 */
package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class KarateFeatureRuntimeMethodVisitorCreator extends MatchMethodVisitorCreator {

    public KarateFeatureRuntimeMethodVisitorCreator() {
        // The key is the method name and the value is the set of descriptors; only the no-argument
        // void run is listed.
        methodsToRename.put("run", SlCollections.newHashSet(new String[]{"()V"}));
    }

    @Override
    public ClassVisitEndVisitor classVisitEndVisitor(){
        return new FeatureRuntimeEndVisitor();
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
       // Null for every method: this creator makes no per-method visitor.
       return null;
    }
}
