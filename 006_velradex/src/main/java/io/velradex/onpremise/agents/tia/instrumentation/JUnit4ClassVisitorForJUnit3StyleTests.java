package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Generated;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.Map;

/**
 * Processes test classes with JUnit3-style tests, that is, test methods whose names start with "test".
 *
 * This class is stateful: on every visitMethod(), a "test" method that should be excluded is renamed with a
 * special prefix, so it is no longer recognized as a test, and a skip event is reported for it. If no public
 * void "test" method is left in the class, a dummy JUnit3-style test method is created during visitEnd().
 */
public class JUnit4ClassVisitorForJUnit3StyleTests extends TestClassVisitor {

    private static final Logger LOG = LogFactory.getLogger(JUnit4ClassVisitorForJUnit3StyleTests.class);

    public static final String IGNORED_METHOD_PREFIX = "slIgnored_";
    public static final String DUMMY_TEST_NAME = "testDummyVelraDex";

    private final EventsDispatcherWrapper eventsDispatcherWrapper;

    // renamed test methods: original method key -> new method name
    private final Map<RenamedMethodKey, String> renamedMethods;


    private String executionId;
    // number of JUnit3-style test methods that were left un-renamed
    private int unignoredJunit3TestCount = 0;

    public JUnit4ClassVisitorForJUnit3StyleTests(TIAManager tiaManager,
                                                 ClassVisitor cv,
                                                 ClassSignature classSig,
                                                 Map<RenamedMethodKey, String> renamedMethods,
                                                 EventsDispatcherWrapper eventsDispatcherWrapper) {
        super(tiaManager, cv, classSig, TestFramework.JUnit4WithJunit3Style);
        this.renamedMethods = renamedMethods;
        this.eventsDispatcherWrapper = eventsDispatcherWrapper;
        this.eventsDispatcherWrapper.ensureInitialized();

        LOG.debug("Using {} for class {}", JUnit4ClassVisitorForJUnit3StyleTests.class.getName(), getClassSig().getClassName());
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        if (!isTestMethodName(name)) {
            return super.visitMethod(access, name, desc, signature, exceptions);
        }
        if (shouldBeInstrumented(access, name, desc)) {
            setInstrumented();
            return handleMethodIgnore(access, name, desc, signature, exceptions);
        }

        if (isJUnit3TestMethod(access, name, desc)) {
            unignoredJunit3TestCount++;
            LOG.debug("Test {}.{} counted as JUnit3 test", getClassSig().getClassName(), name);
        }

        return super.visitMethod(access, name, desc, signature, exceptions);
    }

    @Override
    public void visitEnd() {
        if (unignoredJunit3TestCount == 0) {
            createDummyTestMethod();
        }
        super.visitEnd();
    }

    private MethodVisitor handleMethodIgnore(int access, String name, String desc, String signature, String[] exceptions) {
        String ignoredName = toIgnoredMethodName(name);
        renamedMethods.put(new RenamedMethodKey(getClassSig().getClassName(), name, desc), ignoredName);
        LOG.debug("Renamed method {}.{} to {}", getClassSig().getClassName(), name, ignoredName);

        eventsDispatcherWrapper.handleTestSkip(getTestId(name),null, TestFramework.JUnit4,null);

        return super.visitMethod(access, ignoredName, desc, signature, exceptions);
    }

    private boolean isJUnit3TestMethod(int access, String name, String desc) {
        return (
                isTestMethodName(name)
                        && (access & Opcodes.ACC_PUBLIC) == Opcodes.ACC_PUBLIC
                        && desc.endsWith("V")
        );
    }

    private String toIgnoredMethodName(String methodName) {
        return IGNORED_METHOD_PREFIX + methodName;
    }

    private void createDummyTestMethod() {
        MethodVisitor mv = super.visitMethod(
                Opcodes.ACC_PUBLIC,
                DUMMY_TEST_NAME,
                "()V",
                null,
                new String[] {});
        mv.visitCode();
        mv.visitInsn(Opcodes.RETURN);
        Label start = new Label();
        Label end = new Label();
        mv.visitLocalVariable("this", ClassNameConverter.classBinaryNameToDescriptor(
                getClassSig().getClassName()), null, start, end, 0);
        mv.visitMaxs(0, 1);
    }

    private boolean isTestMethodName(String name) {
        return name.startsWith("test");
    }

    private String getTestId(String name) {
        return getClassSig().getClassName().replaceAll("/", ".") + "." + name;
    }

    @Generated
    public Map<RenamedMethodKey, String> getRenamedMethods() {
        return this.renamedMethods;
    }

}
