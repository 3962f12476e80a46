/*
 * An ASM class visitor that wraps the eligible methods of a class being rewritten with
 * code-coverage method visitors. visit must run before visitMethod, because it sets the dotted
 * class name, builds the exclude filter and, when line coverage is on, registers the class with
 * the coverage manager to get a file index. visitMethod first gets the downstream visitor. It
 * returns that visitor as is for methods the filter excludes or the class signature does not list.
 * Otherwise it wraps it in a CodeCoverageMethodVisitor and, with line coverage, also in an outer
 * ProbingMethodVisitor. methodsSumry counts every visited method and those that reached the
 * instrumented step.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodName;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import lombok.Getter;

import java.util.ArrayList;

public class CodeCoverageClassVisitor extends ClassVisitor {
    private static Logger LOG = LogFactory.getLogger(CodeCoverageClassVisitor.class);

    private String visitedClassName = null;
    private ICodeCoverageManager codeCoverageManager;
    private ClassSignature classSig;
    /**
     * The value stays -1 unless line coverage is enabled, in which case visit replaces it with the
     * index returned by addFile. It is consumed only by ProbingMethodVisitor.
     */
    private int fileIndex = -1;
    private boolean enableLineCoverage = false;
    private CodeCoverageMethodsExcludeFilter methodsExcludeFilter;
    private WildcardPattern excludedMethodsPattern;

    @Getter
    private MethodsSumry methodsSumry = new MethodsSumry();

    public CodeCoverageClassVisitor(ClassVisitor cv, ClassSignature classSig, ICodeCoverageManager codeCoverageManager, boolean enableLineCoverage, WildcardPattern excludedMethodsPattern) {
        super(Opcodes.ASM9, cv);
        this.codeCoverageManager = codeCoverageManager;
        this.classSig = classSig;
        this.enableLineCoverage = enableLineCoverage;
        this.excludedMethodsPattern = excludedMethodsPattern;
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // The call is delegated first, so the downstream visitor sees the class header before any
        // method.
        super.visit(version, access, name, signature, superName, interfaces);
        LOG.debug("visit - version: '{}', access: '{}', name: '{}', signature: '{}', superName: '{}', interfaces: '{}'", version, access, name, signature, superName, interfaces);
        visitedClassName = ClassVisitorHelper.slashToDot(name);

        if (enableLineCoverage) {
            // The internal slash-form name is registered, not the dotted one, and the returned
            // index ties later line probes to this file.
            fileIndex = codeCoverageManager.addFile(name);
        }

        // A new filter is made per class because it caches its JavaAssist check for a single class
        // name.
        methodsExcludeFilter = new CodeCoverageMethodsExcludeFilter(visitedClassName, excludedMethodsPattern);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name,
                                     String desc, String signature, String[] exceptions) {
        // This counts every method before filtering, so total includes excluded and skipped
        // methods.
        methodsSumry.total++;

        // The downstream visitor is obtained first, and returning it unchanged is how excluded or
        // skipped methods pass through without coverage code.
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
        try {
            // Excluded methods return here, before instrumented is incremented.
            if (methodsExcludeFilter.matches(access, name)) {
                return mv;
            }

            if (mv != null) {
                String fullName = this.visitedClassName + "." + name;
                // The element id built from access flags, dotted full name and descriptor is the
                // key into the class signature. A miss means the method was filtered out of that
                // signature.
                String elementId = MethodName.getElementId(access, fullName, desc);
                MethodSignature sig = classSig.getMethod(elementId);
                if (sig == null) {
                    LOG.debug("Skip instrumentation of method '{}' (signature filtered from the class signature)", fullName);
                    return mv;
                }
                LOG.trace("visitMethod - visitedClassName:  '{}', name: '{}', desc: '{}', elementId: '{}'", this.visitedClassName, name, desc, elementId);
                // The coverage visitor wraps the downstream visitor first. With line coverage,
                // ProbingMethodVisitor then wraps it, so probing sees each instruction before the
                // coverage visitor does.
                mv = new CodeCoverageMethodVisitor(access, name, desc, mv, codeCoverageManager, this.visitedClassName, exceptions);
                if (enableLineCoverage) {
                    mv = new ProbingMethodVisitor(access, name, desc, signature, exceptions, fileIndex, mv, new ArrayList<>(), new ArrayList<>());
                }
            }

            methodsSumry.instrumented++;
        } catch (Exception e) {
            // On failure the method keeps whatever visitor mv held at that moment, and it is not
            // counted as instrumented.
            AgentLifeCycle.notifyExceptionWarning(CodeCoverageClassVisitor.class,
                    String.format("Error in 'visitMethod' on instrumenting of %s.%s: the method code coverage will not be done,",
                            this.visitedClassName,
                            name),
                    e);
        }
        return mv;
    }

    /**
     * These are plain counters updated only by visitMethod.
     */
    public static class MethodsSumry {
        @Getter int total = 0;
        @Getter int instrumented = 0;

        @Override
        public String toString() {
            return String.format("methods: total=%s, instrumented=%s", total, instrumented);
        }
    }

    /**
     * Decides which methods of one class are left uninstrumented. The decision uses only the
     * access flags, the method name and the dotted class name given at construction.
     */
    public static class CodeCoverageMethodsExcludeFilter {
        private String visitedClassName;
        private Boolean isGeneratedByJavaAssist;
        private WildcardPattern excludedMethodsPattern;

        public CodeCoverageMethodsExcludeFilter(String visitedClassName, WildcardPattern excludedMethodsPattern) {
            this.visitedClassName = visitedClassName;
            this.excludedMethodsPattern = excludedMethodsPattern;
        }

        public boolean matches(int access, String name) {
            // Exclusion applies to synthetic methods other than lambda$ or $anonfun ones, to
            // abstract methods, to every method of a class whose name carries a JavaAssist marker,
            // and to pattern matches. For example, a synthetic bridge method is excluded, but a
            // synthetic lambda$run$0 is kept.
            return (isSynthetic(access) && !isLambda(name) && !isAnonymousFunction(name)) ||
                    (isAbstract(access)) ||
                    (isClassGeneratedByJavaAssist()) ||
                    (isExcludedMethod(name));
        }

        private boolean isExcludedMethod(String methodName) {
            if (this.excludedMethodsPattern != null) {
                // The pattern is matched against the dotted class name plus the method name, for
                // example com.acme.Foo.bar.
                String lookupName = this.visitedClassName + "." + methodName;
                boolean shouldBeExcuded = this.excludedMethodsPattern.matches(lookupName);

                if (shouldBeExcuded) {
                    LOG.debug("Method '{}' will not be instrumented due to methods filter", lookupName);
                }
                return shouldBeExcuded;
            }
            return false;
        }

        private boolean isClassGeneratedByJavaAssist() {
            // A null value means "not yet computed". The substring check runs once, and later
            // calls reuse the cached result.
            if (this.isGeneratedByJavaAssist == null) {
                this.isGeneratedByJavaAssist = visitedClassName.contains("_$$_jvst") || visitedClassName.contains("_javassist_");
            }
            return this.isGeneratedByJavaAssist;
        }

        private static boolean isLambda(String name) {
            return name.startsWith("lambda$");
        }

        private boolean isAnonymousFunction(String name) {
            return name.startsWith("$anonfun");
        }

        private static boolean isSynthetic(int access) {
            // This tests a single flag bit, so other access bits set alongside it do not affect
            // the result.
            return (access & Opcodes.ACC_SYNTHETIC) != 0;
        }

        private static boolean isAbstract(int access) {
            return (access & Opcodes.ACC_ABSTRACT) != 0;
        }
    }
}
