/*
 * Lists five reporting methods of Suite$ by name and exact JVM descriptor in the inherited
 * methodsToRename map. It returns a new ScalatestSuiteEndVisitor for each class visit and creates
 * no method visitor. Each name maps to a one-element set, so only the one overload whose
 * descriptor is written here is listed. Changing a descriptor on one side without the end visitor
 * breaks the delegation the end visitor relies on.
 */
package io.velradex.onpremise.agents.integrations.scalatest;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Renames the test reporting methods of org.scalatest.Suite$ so that ScalatestSuiteEndVisitor can
 * add replacements that notify ScalatestWeavingHelper first; the descriptors must match the ones
 * the end visitor delegates to.
 */
public class ScalatestSuiteMethodVisitorCreator extends MatchMethodVisitorCreator
{
    public ScalatestSuiteMethodVisitorCreator()
    {
        // Succeeded and pending have the same shape: Reporter and Tracker after the Suite, then
        // two Strings, an IndexedSeq, a long (J) and a Formatter. Succeeded adds one more Option
        // at the end.
        methodsToRename.put("reportTestSucceeded", SlCollections.newHashSet(new String[]{"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;JLorg/scalatest/events/Formatter;Lscala/Option;Lscala/Option;)V"}));
        // Failed and canceled share one descriptor: a Throwable right after the Reporter, and the
        // Tracker only after the first Option.
        methodsToRename.put("reportTestFailed", SlCollections.newHashSet(new String[]{"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Ljava/lang/Throwable;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;Lscala/Option;Lorg/scalatest/Tracker;JLorg/scalatest/events/Formatter;Lscala/Option;)V"}));
        // Ignored has the shortest descriptor, with no IndexedSeq and no long.
        methodsToRename.put("reportTestIgnored", SlCollections.newHashSet(new String[]{"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V"}));
        methodsToRename.put("reportTestCanceled", SlCollections.newHashSet(new String[]{"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Ljava/lang/Throwable;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;Lscala/Option;Lorg/scalatest/Tracker;JLorg/scalatest/events/Formatter;Lscala/Option;)V"}));
        methodsToRename.put("reportTestPending", SlCollections.newHashSet(new String[]{"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;JLorg/scalatest/events/Formatter;Lscala/Option;)V"}));
    }

    @Override
    public ClassVisitEndVisitor classVisitEndVisitor()
    {
        // Each call builds a separate end visitor.
        return new ScalatestSuiteEndVisitor();
    }

    /**
     * No existing method body is changed; renaming and the end visitor do the work.
     */
    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        return null;
    }
}
