package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;

import java.util.ArrayList;

/**
 * Injects an empty dummy test method with a @Test (if applicable), a @Ignore for skipping test
 */
public class InjectExcludedTestMethodVisitor extends MethodNode {

    private static Logger LOG = LogFactory.getLogger(InjectExcludedTestMethodVisitor.class);

    private final TestFramework testFramework;
    private String testClassName;
    private String methodName;

    public InjectExcludedTestMethodVisitor(String testClassName, String methodName, TestFramework testFramework) {
        // Builds a public no-arg void method, descriptor ()V, named after the excluded test.
        super(Opcodes.ASM9, Opcodes.ACC_PUBLIC, methodName, "()V", null, null);
        this.testFramework = testFramework;
        this.testClassName = testClassName;
        this.methodName = methodName;
        //the following two lines populate the method node (annotations and body) on construction
        visitCode();
        visitEnd();
    }

    @Override
    public void visitCode() {
        super.visitCode();
        addAnnotations();
        addMethodBody();
    }

    private void addAnnotations() {
        // A null name, or the literal "null" in any case, gets no annotations, though the body is
        // still added.
        if (methodName == null || "null".equalsIgnoreCase(methodName)) {
            LOG.debug("Skip injecting @Ignore annotation for method '{}' at class {}", methodName, testClassName);
            return;
        }
        if (this.visibleAnnotations == null) {
            this.visibleAnnotations = new ArrayList<>();
        }

        boolean injected = true;
        TestFrameworkMeta frameworkMeta = TestFrameworkMeta.valueOf(testFramework);
        switch (testFramework) {
            case JUnit4:
            case JUnit5:
                // JUnit needs both @Test and the ignore annotation; @Test alone would run the
                // empty method.
                this.visibleAnnotations.add(createAnnotationNode(frameworkMeta.getTestAnnotation().getDesc()));
                this.visibleAnnotations.add(createAnnotationNode(frameworkMeta.getIgnoreAnnotation().getDesc()));
                break;
            case TestNG:
                AnnotationNode testAnnotation = createAnnotationNode(frameworkMeta.getIgnoreAnnotation().getDesc());
                // TestNG gets a single annotation with enabled=false added.
                testAnnotation.visit("enabled", false);
                this.visibleAnnotations.add(testAnnotation);
                break;
            // Other frameworks get no annotations, but the injected message below is still logged.
            default:
                break;
        }
        if (injected){
            LOG.info("Injected skipped test '{}' at class '{}'", methodName, testClassName);
        }
    }

    private AnnotationNode createAnnotationNode(String desc) {
        return new AnnotationNode(Opcodes.ASM9, desc);
    }

    private void addMethodBody() {
        Label start = new Label();
        Label end = new Label();
        // The body is a single RETURN; with 'this' in slot 0 this gives max stack 0 and max locals
        // 1.
        visitInsn(Opcodes.RETURN);
        visitLocalVariable("this", ClassNameConverter.classBinaryNameToDescriptor(testClassName),
                null, start, end, 0);
        visitMaxs(0, 1);  // max stack 0, max locals 1
    }

}
