/*
 * Instruments the methods of one class for code coverage as ASM passes the class through. visit
 * must run first: it records the dotted class name, registers the file with the coverage manager
 * when line coverage is on, and builds the exclude filter that visitMethod consults. For each
 * method not filtered out by that filter or by the class signature, visitMethod wraps the next
 * visitor's method visitor in a coverage visitor, plus an outer probing visitor for line coverage.
 * MethodsSumry counts methods seen and methods instrumented.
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
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import lombok.Getter;

import java.util.ArrayList;

/**
 * ClassVisitor that is used for code coverage calculation
 */
public class CodeCoverageClassVisitor extends ClassVisitor {

	private static Logger log = LogFactory.getLogger(CodeCoverageClassVisitor.class);
	private String visitedClassName = null;
	private ICodeCoverageManager codeCoverageManager;
	private ClassSignature classSig;
	/**
	 * Stays -1 unless line coverage is enabled, since only then does visit get an index from
	 * addFile; it is passed to every ProbingMethodVisitor.
	 */
	private int fileIndex = -1;
    private boolean enableLineCoverage = false;
    private CodeCoverageMethodsExcludeFilter methodsExcludeFilter;
	private WildcardPattern excludedMethodsPattern;
	@Getter
	private MethodsSumry methodsSumry = new MethodsSumry();

	public CodeCoverageClassVisitor(ClassVisitor cv, ClassSignature classSig, ICodeCoverageManager codeCoverageManager, 
			boolean enableLineCoverage, WildcardPattern excludedMethodsPattern) {
		super(Opcodes.ASM9, cv);
		this.codeCoverageManager = codeCoverageManager;
		this.classSig = classSig;
        this.enableLineCoverage = enableLineCoverage;
		this.excludedMethodsPattern = excludedMethodsPattern;
	}

	@Override
	public void visit(int version, int access, String name, String signature,
					  String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);

		log.debug("visit - version: '{}', access: '{}', name: '{}', signature: '{}', superName: '{}', interfaces: '{}'", version, access, name, signature, superName, interfaces);

		// ASM supplies internal names such as com/acme/Foo; the filter and element ids use the
		// dotted form com.acme.Foo, while addFile still receives the slash form.
		visitedClassName = ClassVisitorHelper.slashToDot(name);
        if (enableLineCoverage) {
            fileIndex = codeCoverageManager.addFile(name);
        }
        methodsExcludeFilter = new CodeCoverageMethodsExcludeFilter(visitedClassName, excludedMethodsPattern);
    }

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
		// Counted before any filtering, so total also includes excluded and failed methods.
		methodsSumry.total++;

		MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
		try {
			// Excluded methods get the next visitor's method visitor unwrapped and are not counted
			// as instrumented.
			if (methodsExcludeFilter.matches(access, name)) {
				return mv;
			}

			if (mv != null) {
				String fullName = visitedClassName + "." + name;
				String elementId = MethodNamingUtils.getElementId(access, fullName, desc);

				// Only methods present in the class signature under this element id are
				// instrumented; the rest pass through unchanged.
				MethodSignature sig = classSig.getMethod(elementId);
				if (sig == null) {
					log.debug("Skip instrumentation of method '{}' (signature filtered from the class signature)", fullName);
					return mv;
				}
				log.trace("visitMethod - visitedClassName:  '{}', name: '{}', desc: '{}', elementId: '{}'",
						visitedClassName, name, desc, elementId);

				// Probing is wrapped last, so it is the outermost visitor returned to the caller
				// and takes the coverage visitor as its delegate.
				mv = new CodeCoverageMethodVisitor(access, name, desc, mv, codeCoverageManager, visitedClassName, exceptions);
                if (enableLineCoverage) {
                    mv = new ProbingMethodVisitor(access, name, desc, signature, exceptions, fileIndex, mv, new ArrayList<>(), new ArrayList<>());
                }
			}
			methodsSumry.instrumented++;
		} catch (Exception e) {
			AgentLifeCycle.notifyExceptionWarning(CodeCoverageClassVisitor.class,
				String.format("Error in 'visitMethod' on instrumenting of %s.%s: the method code coverage will not be done,", visitedClassName, name), e);
		}

		return mv;
	}

	/**
	 * Filter that can be used to define whether a method matches the methods exclude filters.
	 */
	public static class CodeCoverageMethodsExcludeFilter {
		private String visitedClassName;
		/**
		 * Computed lazily once per filter, because the answer depends only on the class name.
		 */
		private Boolean isGeneratedByJavaAssist;
		private WildcardPattern excludedMethodsPattern;

		public CodeCoverageMethodsExcludeFilter(String visitedClassName, WildcardPattern excludedMethodsPattern) {
			this.visitedClassName = visitedClassName;
			this.excludedMethodsPattern = excludedMethodsPattern;
		}

		/**
		 * Excludes synthetic methods such as bridges but keeps synthetic lambda bodies like
		 * lambda$run$0; also excludes abstract methods, every method of a Javassist-generated
		 * class, and names matched by the pattern.
		 */
		public boolean matches(int access, String name) {
			return (isSynthetic(access) && !isLambda(name))
					|| isAbstract(access)
					|| isClassGeneratedByJavaAssist()
					|| isExcludedMethod(name);
		}

		private boolean isExcludedMethod(String methodName) {
			if (this.excludedMethodsPattern != null) {
				// The pattern is matched against the dotted class name plus the method name, e.g.
				// com.acme.Service.run; a null pattern excludes nothing.
				String lookupName = String.format("%s.%s", visitedClassName, methodName);

				boolean shouldBeExcuded = excludedMethodsPattern.matches(lookupName);
				if (shouldBeExcuded)
					log.debug("Method '{}' will not be instrumented due to methods filter", lookupName);

				return shouldBeExcuded;
			}
			return false;
		}

		private boolean isClassGeneratedByJavaAssist() {
			if (isGeneratedByJavaAssist == null) {
				this.isGeneratedByJavaAssist = visitedClassName.contains("_$$_jvst")
						|| visitedClassName.contains("_javassist_");
			}
			return isGeneratedByJavaAssist;
		}

		private static boolean isLambda(String name) {
			return name.startsWith("lambda$");
		}

		private static boolean isSynthetic(int access) {
			return (access & Opcodes.ACC_SYNTHETIC) != 0;
		}

		private static boolean isAbstract(int access) {
			return (access & Opcodes.ACC_ABSTRACT) != 0;
		}
	}

	/**
	 * Summary of methods processed by the class visitor.
	 */
	public static class MethodsSumry {
		/**
		 * Package-private, and incremented directly by the enclosing visitor without
		 * synchronization.
		 */
		@Getter
		int total = 0;
		@Getter
		int instrumented = 0;

		@Override
		public String toString() {
			return String.format("methods: total=%s, instrumented=%s", total, instrumented);
		}
	}
}
