/*
 * Puts one engine method, runTestImpl with exactly the descriptor RUN_TEST_IMPL_DESC, into the
 * inherited methodsToRename map and supplies a new end visitor for each class visit. Matching by
 * name and descriptor is the whole job, since no method visitor is created.
 */
package io.velradex.onpremise.agents.integrations.scalatest;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Renames runTestImpl of org.scalatest.SuperEngine (the engine of the synchronous suites) so that
 * ScalatestEngineEndVisitor can add a replacement that asks ScalatestWeavingHelper first.
 */
public class ScalatestEngineMethodVisitorCreator extends MatchMethodVisitorCreator
{
    /**
     * JVM descriptor of runTestImpl(Suite, String, Args, boolean, Function1) returning Status; it
     * is the only descriptor listed under that name.
     */
    static final String RUN_TEST_IMPL_DESC = "(Lorg/scalatest/Suite;Ljava/lang/String;Lorg/scalatest/Args;ZLscala/Function1;)Lorg/scalatest/Status;";

    public ScalatestEngineMethodVisitorCreator()
    {
        methodsToRename.put("runTestImpl", SlCollections.newHashSet(new String[]{RUN_TEST_IMPL_DESC}));
    }

    @Override
    public ClassVisitEndVisitor classVisitEndVisitor()
    {
        return new ScalatestEngineEndVisitor();
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // Null for every method, so no existing body is rewritten.
        return null;
    }
}
