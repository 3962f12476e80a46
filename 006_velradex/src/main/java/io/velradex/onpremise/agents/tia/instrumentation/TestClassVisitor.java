/*
 * Rewrites one test class through ASM so that test methods the TIA manager lists as excluded get
 * exclusion visitors. The constructor indexes the class signature's methods by element id and
 * records excluded names that the class does not declare itself. visit then injects a method for
 * each such name by replaying an InjectExcludedTestMethodVisitor into this visitor. visitMethod
 * drops repeated name/descriptor pairs, clears the final flag, and wraps JUnit 4/5 methods that
 * pass the relevance, test-method and exclusion checks. A RunWith annotation on a class that has
 * excluded methods gets a Mockito muter, and the instrumented flag reports whether anything was
 * changed.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodName;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.instrumentation.BytecodeMethodAccessHelper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class visitor for test classes that instruments the test methods which are contained in the exclusions.
 * One instance of the TestClassVisitor visits exactly one test class.
 */
public class TestClassVisitor extends ClassVisitor {

	private static final Logger LOG = LogFactory.getLogger(TestClassVisitor.class);
	private static final String RUN_WITH_DESCRIPTOR = "Lorg/junit/runner/RunWith;";

    private TIAManager tiaManager;
    
    private TestFramework testFramework;

    private ClassSignature classSig;

    /**
     * Set when a method is wrapped or injected, or when setInstrumented is called; callers read it
     * through isInstrumented.
     */
    private boolean instrumented = false;
    
    /**
     * The following string is the class name in dot notation such as com.foo.Bar
     */
    private String dotClassName;
    
    //The key is the method element id
    private Map<String, MethodSignature> methodSigsLookup = new HashMap<String, MethodSignature>();
    
    /**
     * Excluded names that the class signature does not declare, taken to come from a super class;
     * filled once in the constructor, then read by visit and visitMethod.
     */
    private Set<String> excludeSuperClassMethods = new HashSet<String>();
    
    private Collection<TestAnnotation> frameworkPossibleTestAnnotations;

    /**
     * Name and descriptor pairs already passed on, so a second method with the same pair can be
     * dropped.
     */
    private Set<VisitedMethodInfo> visitedMethods = new HashSet<>();
	
	public TestClassVisitor(TIAManager tiaManager, ClassVisitor cv, ClassSignature classSig, TestFramework testFramework) {
		super(Opcodes.ASM9, cv);
		LOG.debug("Visiting test class '{}'", classSig.getClassName());
        this.tiaManager = tiaManager;
        this.classSig = classSig;
        this.testFramework = testFramework;
        this.dotClassName = ClassNameConverter.binaryToClassName(classSig.getClassName());
        this.frameworkPossibleTestAnnotations = TestFrameworkMeta.getPossibleTestAnnotations(testFramework);
		// Must run in the constructor so excludeSuperClassMethods is complete before visit injects
		// methods.
		buildMethodsLookups();
	}

	@Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
	    super.visit(version, access, name, signature, superName, interfaces);
	    // Injection runs right after the header, so injected methods are emitted before the
	    // class's own methods and are recorded in visitedMethods first.
	    injectSuperClassExcludedMethods();
    }

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		LOG.debug("Visiting the method '{}'class:'{}'(testing framework:'{}'", name, this.dotClassName, this.testFramework);
		VisitedMethodInfo visitedMethodInfo = new VisitedMethodInfo(name, desc);
		// Returning null without calling super leaves the repeated method out of the output class.
		if(visitedMethods.contains(visitedMethodInfo)){
		    LOG.warn("skip method {} with desc {} because it already exists", name, desc);
		    return null;
        }
		//the final modifier is removed from every visited method
		MethodVisitor defaultVisitor = super.visitMethod(access & ~Opcodes.ACC_FINAL, name, desc, signature, exceptions);
		visitedMethods.add(visitedMethodInfo);

		// Without a detected framework every method passes through unchanged.
		if (this.testFramework == null)
		{
			return defaultVisitor;
		}
		
		if(this.frameworkPossibleTestAnnotations.isEmpty())
		{
			LOG.warn("Method:{} test annotation is undefined for class:'{}'(testing framework:'{}')", name, this.dotClassName, this.testFramework);
			return defaultVisitor;
		}
		// Injected super-class methods come back through here and are returned plain, so they are
		// not wrapped a second time.
		if (excludeSuperClassMethods.contains(name)) {
		    return defaultVisitor;
        }
		
		if (this.shouldBeInstrumented(access, name, desc))
		{
			// Only JUnit4 and JUnit5 methods are wrapped; other frameworks, including
			// JUnit4WithJunit3Style, keep excluded methods unchanged and leave instrumented
			// untouched.
			switch(this.testFramework) {
				case JUnit4:
				case JUnit5:
					this.instrumented = true;
					return new JUnitMethodExcludeVisitor(access & ~Opcodes.ACC_FINAL, name, desc, signature, exceptions, defaultVisitor, this.dotClassName, this.testFramework);
				default:
					return defaultVisitor;
			}
		}
		else
		{
			return defaultVisitor;
		}
	}
	
	/**
	 * Wraps the RunWith annotation visitor with a Mockito stubbing validation muter
	 * in case methods were excluded in the java class.
	 */
	@Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
	    if (shouldTrySilenceMockitoRunner(descriptor)) {
            return new MockitoStubbingValidationMuter(Opcodes.ASM9, cv.visitAnnotation(descriptor, visible), dotClassName);
        }
        return cv.visitAnnotation(descriptor, visible);
    }

    public boolean isInstrumented() {
		return instrumented;
	}
	
    private void detectSuperClassExcludedMethods(Set<String> actualMethodsNames) {
        Set<String> allExcluded = this.tiaManager.getClassExcludedMethods(this.dotClassName);
        if (allExcluded == null) {
            return;
        }
        // The dummy name is dropped so it is never injected as a super-class method.
        allExcluded.remove("testDummyVelraDex"); //Special treatment of the dummy method
        for (String excluded : allExcluded) {
            if (!actualMethodsNames.contains(excluded)) {
                excludeSuperClassMethods.add(excluded);
            }
        }
        if (!excludeSuperClassMethods.isEmpty()) {
            LOG.info("Detected super-class methods, that should be excluded:{}", excludeSuperClassMethods);
        }
    }

    private void injectSuperClassExcludedMethods() {
        if (!excludeSuperClassMethods.isEmpty()) {
            for (String methodName : excludeSuperClassMethods) {
                InjectExcludedTestMethodVisitor excludeTestVisitor = new InjectExcludedTestMethodVisitor(classSig.getClassName(), methodName, testFramework);
                // Each accept call replays one new method into this visitor, which routes it
                // through visitMethod.
                excludeTestVisitor.accept(this); //one visitor per injected method
            }
            instrumented = true;
        }
    }
    
    private void buildMethodsLookups() {
        //used when determine should a test be excluded 
    	final Set<String> actualMethodsNames = new HashSet<>();
        for (MethodSignature mSig : classSig.getMethods()) {
            methodSigsLookup.put(mSig.getElementId(), mSig);
            actualMethodsNames.add(mSig.getName());
        }
        detectSuperClassExcludedMethods(actualMethodsNames);
    }
    
	/**
	 * Checks run in order and the first hit gives the logged reason. For example, a public static
	 * method under JUnit5 is rejected as static, while a package-private instance method under
	 * JUnit5 passes.
	 */
	boolean isRelevantTestMethod(int access, String name) {
		String reason;
        boolean result;
        if (MethodNamingHelper.isCtor(name)) {
            reason = "constructor";
            result = false;
        } else if (BytecodeMethodAccessHelper.isPrivate(access)) {
            reason = "private";
            result = false;
        } else if (BytecodeMethodAccessHelper.isStatic(access) && this.testFramework != TestFramework.JUnit4WithJunit3Style) {
            // static methods are skipped, unless the class is a JUnit 3 style test class
            reason = "static";
            result = false;
        } else if (!BytecodeMethodAccessHelper.isPublic(access) && this.testFramework != TestFramework.JUnit5) {
            // JUnit5 test methods may be non public
            reason = "non public";
            result = false;
        } else {
            reason = "";
            result = true;
        }
        if (!result){
            LOG.info("Skip handling of non-test method '{}', testFramework {}, reason {}", name, this.testFramework, reason);
        }
        return result;
	}
	
    protected boolean shouldBeInstrumented(int access, String name, String desc) {
        boolean result = false;
        // The manager is asked about exclusion only when both checks pass, thanks to short-circuit
        // evaluation.
        if (isRelevantTestMethod(access, name) && isTestMethod(access, name, desc)) {
            result = tiaManager.isTestExcluded(dotClassName, name);
        }
        return result;
    }

	private boolean isTestMethod(int access, String name, String desc) {
		// The id must match the one stored for the signature by buildMethodsLookups, or the lookup
		// misses and only the descriptor test below applies.
		String elementId = MethodName.getElementId(access, dotClassName + "." + name, desc);
		MethodSignature mSig = this.methodSigsLookup.get(elementId);

		if (mSig != null)
		{
			List<AnnotationInfo> anots = mSig.getAnnotations();
			for(AnnotationInfo anot : anots)
			{
				for(TestAnnotation frameworkExtraTestAnnotation : this.frameworkPossibleTestAnnotations)
				{
					if(anot.getClassName().equals(frameworkExtraTestAnnotation.getClassName()))
					{
						return true;
					}
				}
			}
		}
		//If the above implementation is not enough
		if ("()V".equals(desc)) {
		    return true;
		}
		return false;
	}

    private boolean shouldTrySilenceMockitoRunner(String descriptor) {
        //In case Mockito 1 MockitoJUnitRunner is invoked - instrument to avoid validation of methods that we
        //do not wish to run
        return RUN_WITH_DESCRIPTOR.equals(descriptor) && 
               this.tiaManager.getClassExcludedMethods(this.dotClassName) != null;
    }
	
	public void setInstrumented() {
	    instrumented = true;
	}
	
	Set<String> getVisitedMethodNames() {
        // Only names are kept, so overloads collapse into one entry.
        return visitedMethods.stream()
                .map(VisitedMethodInfo::getName)
                .collect(Collectors.toSet());
    }

	public TestFramework getTestFramework() {
		return testFramework;
	}

	public ClassSignature getClassSig() {
		return classSig;
	}
	
}
