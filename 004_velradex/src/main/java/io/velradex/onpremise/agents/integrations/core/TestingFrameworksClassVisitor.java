/*
 * An ASM class visitor that looks up a method-visitor creator by the dotted name of the class
 * being visited and lets it wrap that class's methods, then marks the class with a static field.
 * visit must run first because it sets visitedClassName, which every later lookup uses. ASM's
 * ClassReader reports fields before methods, so a marker field from an earlier pass is noticed
 * before any visitMethod call. From that point, methods pass through unchanged. visitEnd adds the
 * marker field, runs the creator's end visitor directly on the next visitor, and gives
 * RemoteWebDriver an instance state field when that field is missing.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

import java.util.Map;

/**
 * Identifies and instruments testing frameworks classes.
 *
 */
public class TestingFrameworksClassVisitor extends ClassVisitor {

    private static Logger LOG = LogFactory.getLogger(TestingFrameworksClassVisitor.class);

    private static final String MARKER_FIELD_NAME = "$WeavedByVelradex";
    private static final String MARKER_FIELD_TYPE = "Ljava/lang/Object;";
    private static final String STATE_FIELD_NAME = "$VelradexState";
    private static final String STATE_FIELD_TYPE = "Ljava/lang/Object;";

    private String visitedClassName = null;
    private Map<String, MatchMethodVisitorCreator> mvCreators = null;

    /**
     * Set when the marker field is seen, meaning the class was already woven; it disables
     * matching, renaming and the end-of-class additions.
     */
    protected boolean isClassHasBeenWeaved = false;
    /**
     * Set when the state field already exists, so visitEnd does not declare it a second time.
     */
    protected boolean isClassHasStateField = false;

    public TestingFrameworksClassVisitor(ClassVisitor cv, Map<String, MatchMethodVisitorCreator> mvCreators) {
        super(Opcodes.ASM9, cv);
        this.mvCreators = mvCreators;
    }

    @Override
    public FieldVisitor visitField(int access, String name, String desc,
                                   String signature, Object value) {

        if (MARKER_FIELD_NAME.equals(name)) {
            isClassHasBeenWeaved = true;
        }

        if (STATE_FIELD_NAME.equals(name)) {
            isClassHasStateField = true;
        }

        if (isClassHasBeenWeaved || isClassHasStateField) {
            LOG.debug("visitField - access: " + toLog(access) + ", name: " + toLog(name) +
                    ", desc: " + toLog(desc) + ", value: " + toLog(value));
        }

        return super.visitField(access, name, desc, signature, value);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        LOG.info("visit - version: " + toLog(version) + ", access: " + toLog(access) + ", name: " + toLog(name) +
                ", signature: " + toLog(signature) + ", superName: " + toLog(superName) + ", interfaces: " + toLog(interfaces));

        // The incoming name is in slash form, while the creator map is keyed by dotted names such
        // as "junit.framework.TestResult".
        visitedClassName = ClassVisitorHelper.slashToDot(name);

        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {

        // A method the creator replaces keeps its body under the name slRenamed_<name>; its end
        // visitor adds the replacement that calls it.
        MatchMethodVisitorCreator creator = isClassHasBeenWeaved ? null : mvCreators.get(visitedClassName);
        // For example, if the creator accepts a method "fire" for renaming, it is written as
        // "slRenamed_fire", but the creator still receives the original name below.
        String writtenName = creator != null && creator.renameMethod(name, desc) ? "slRenamed_" + name : name;

        // The writer's visitor is obtained first, so the method is always emitted, even when no
        // creator applies or the creator declines it.
        MethodVisitor methodVisitor = cv.visitMethod(access, writtenName, desc, signature, exceptions);

        // Already-woven classes are copied as they are, which avoids wrapping the same method
        // twice.
        if (isClassHasBeenWeaved) {
            return methodVisitor;
        }

        try {

            if (creator != null) {

                MethodVisitor creatorVisitor = creator.createMethodVisitor(access, name, desc, signature, exceptions, methodVisitor, visitedClassName);

                // A null result means the creator does not instrument this method, so the plain
                // writer visitor is used.
                if (creatorVisitor != null) {
                    LOG.debug("method '{}.{}' will be instrumented by '{}'", visitedClassName, name, creatorVisitor.getClass().getName());
                    // Records each method that actually got a wrapping visitor, keyed by class and
                    // method name.
                    InstrumentationMonitor.INSTANCE.addMethod(visitedClassName, name);
                    methodVisitor = creatorVisitor;
                }

            }

        } catch (Exception e) {

            // The failure is reported instead of thrown, so class loading continues with whatever
            // visitor methodVisitor holds at that moment.
            AgentLifeCycle.notifyException(TestingFrameworksClassVisitor.class, String.format("Failed instrument '%s'.'%s'", visitedClassName, name), e);

        }
        return methodVisitor;
    }

    @Override
    public void visitEnd() {
        LOG.debug("visitEnd invoked - isClassHasBeenWeaved: '{}', isClassHasStateField: '{}', className: '{}'",
          isClassHasBeenWeaved, isClassHasStateField, visitedClassName);

        if (!isClassHasBeenWeaved) {
            // The field is declared through this visitor, so visitField also sets
            // isClassHasBeenWeaved; because the field is static, a later pass over the class sees
            // it and skips weaving.
            createDataField(this, visitedClassName, MARKER_FIELD_NAME, MARKER_FIELD_TYPE, true);
            MatchMethodVisitorCreator creator = mvCreators.get(visitedClassName);
            if (creator != null) {
                // straight to the writer, so the methods it adds are not matched or renamed again
                creator.classVisitEndVisitor().visitEnd(cv, visitedClassName);
            }
        }

        // This check is independent of the creator map: RemoteWebDriver gets a non-static state
        // field unless one already exists.
        if (visitedClassName.equals("org.openqa.selenium.remote.RemoteWebDriver") && (!isClassHasStateField)) {
            createDataField(this, visitedClassName, STATE_FIELD_NAME, STATE_FIELD_TYPE, false);
        }

        super.visitEnd();
    }

    /**
     * Declares a public, transient, synthetic field with no generic signature and no constant
     * value, which is static only when isStatic is true.
     */
    private static void createDataField(ClassVisitor visitor, String visitedClassName, String dataField, String type,
                                        boolean isStatic) {
        if (isStatic) {
            visitor.visitField(
                    Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_TRANSIENT | Opcodes.ACC_SYNTHETIC,
                    dataField,
                    type,
                    null,
                    null);
            LOG.debug("Generated static field '{}' at class '{}'", dataField, visitedClassName);
        } else {
            visitor.visitField(
                    Opcodes.ACC_PUBLIC | Opcodes.ACC_TRANSIENT | Opcodes.ACC_SYNTHETIC,
                    dataField,
                    type,
                    null,
                    null);
            LOG.debug("Generated field '{}' at class '{}'", dataField, visitedClassName);
        }
    }

    private String toLog(Object o) {
        if (o == null) {
            return "<null>";
        }
        // Wraps the value in single quotes; null is shown as <null> without quotes.
        return "\'" + o.toString() + "\'";
    }

}
