/*
 * Configures a class whose beforeRun, afterRun and run methods, each with descriptor ()V, are
 * listed in the inherited methodsToRename map. A ScenarioRuntimeEndVisitor is supplied for the end
 * of the class visit. No per-method visitors are built.
 */
package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class KarateScenarioRuntimeMethodVisitorCreator extends MatchMethodVisitorCreator {

    public KarateScenarioRuntimeMethodVisitorCreator() {
        // Each key maps to a one-element descriptor set, so only the no-argument void overload of
        // each name is listed.
        methodsToRename.put("beforeRun", SlCollections.newHashSet(new String[]{"()V"}));
        methodsToRename.put("afterRun", SlCollections.newHashSet(new String[]{"()V"}));
        methodsToRename.put("run", SlCollections.newHashSet(new String[]{"()V"}));
    }

    @Override
    public ClassVisitEndVisitor classVisitEndVisitor(){
        return new ScenarioRuntimeEndVisitor();
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
       // Null for every method: this creator makes no per-method visitor.
       return null;
    }
}
