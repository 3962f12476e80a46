/*
 * Rewrites one class with ASM. Each method is offered to an optional MatchMethodVisitorCreator,
 * which may replace the downstream method visitor, and a public static synthetic marker field is
 * appended unless the class already declares it. ASM calls visit first, so visitedClassName is set
 * before visitMethod and visitEnd read it. Fields are visited before visitEnd, so when the marker
 * is seen among them, no second copy is added to a class that was woven before. A failure inside
 * the creator is reported, and that method is kept unchanged.
 */
package io.velradex.onpremise.agents.testlistener.instrument.weavers;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class FrameworkClassVisitor extends ClassVisitor {

    private static final Logger LOG = LogFactory.getLogger(FrameworkClassVisitor.class);

    /**
     * Finding a field with this name means the class was already woven, so visitEnd must not add
     * it again; a class declaring the same field twice would be rejected by the JVM.
     */
    private static final String MARKER_FIELD_NAME = "$WeavedByVelradex";
    private static final String MARKER_FIELD_TYPE = "Ljava/lang/Object;";

    private String visitedClassName;
    private final MatchMethodVisitorCreator methodVisitorCreator;
    /**
     * Set by visitField when the marker name appears. It stays false for a fresh class, which
     * makes visitEnd append the marker.
     */
    protected boolean isClassHasBeenWeaved = false;

    public FrameworkClassVisitor(ClassWriter classWriter,
                                 MatchMethodVisitorCreator methodVisitorCreator) {
        // ASM9 is the API level; the ClassWriter is the next visitor in the chain and receives
        // everything this class does not replace.
        super(Opcodes.ASM9, classWriter);
        this.methodVisitorCreator = methodVisitorCreator;
    }

    @Override
    public MethodVisitor visitMethod(int access, String methodName, String descriptor, String methodSignature, String[] exceptions) {
        LOG.trace("visitMethod '{}.{}', {}", visitedClassName, methodName, methodVisitorCreator);

        // The writer-side visitor is obtained first so it can be returned as is when there is no
        // creator, when the creator returns null, or when the creator throws.
        MethodVisitor methodVisitor = cv.visitMethod(access, methodName, descriptor, methodSignature, exceptions);
        try {
            if (methodVisitorCreator == null) {
                return methodVisitor;
            }
            // The creator gets the writer's visitor as its delegate and the dotted class name, for
            // example org.apache.struts2.dispatcher.Dispatcher; a non-null result is handed back
            // to ASM in place of the delegate.
            MethodVisitor instrumentedVisitor = methodVisitorCreator.createMethodVisitor(access, methodName, descriptor, methodSignature, exceptions, methodVisitor, visitedClassName);
            if (instrumentedVisitor == null) {
                return methodVisitor;
            }

            LOG.debug("method '{}.{}' will be instrumented by '{}'", visitedClassName, methodName, instrumentedVisitor.getClass().getName());

            // Records the class and method with the shared monitor only when a replacement visitor
            // was actually produced.
            InstrumentationMonitor.INSTANCE.addMethod(visitedClassName, methodName);

            return instrumentedVisitor;
        } catch (Exception e) {
            // Any exception is reported to the agent lifecycle and the method falls back to the
            // unmodified visitor, so one failed match does not abort the rest of the class.
            AgentLifeCycle.notifyException(getClass(), "Failed instrument " + visitedClassName + " " + methodName, e);
            return methodVisitor;
        }
    }

    @Override
    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        // Matched by name only; the field's type and access flags are not compared.
        if (MARKER_FIELD_NAME.equals(name)) {
            isClassHasBeenWeaved = true;
        }

        // Once the marker has been seen the flag stays set, so this field and every later field of
        // the class are logged.
        if (isClassHasBeenWeaved) {
            LOG.debug("visitField - access: " + toLog(access) + ", name: " + toLog(name) + ", desc: " + toLog(desc) + ", value: " + toLog(value));
        }


        return super.visitField(access, name, desc, signature, value);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName,
                      String[] interfaces) {
        LOG.info("visit - version: " + toLog(version) + ", access: " + toLog(access) + ", name: " + toLog(name) + ", signature: " + toLog(signature) + ", superName: " + toLog(superName) + ", interfaces: " + toLog(interfaces));
        // ASM passes internal names with slashes, such as a/b/C; the dotted form a.b.C is what the
        // creator, the logs and the monitor receive.
        visitedClassName = ClassVisitorHelper.slashToDot(name);
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public void visitEnd() {

        LOG.debug("visitEnd invoked - isClassHasBeenWeaved: '{}', isClassHasStateField: '{}', className: '{}'", isClassHasBeenWeaved, isClassHasBeenWeaved, visitedClassName);

        // A class that already carries the marker is left without a second copy.
        if (isClassHasBeenWeaved) {
            return;
        }
        // Calling visitField on this instance sends the new field through the override above,
        // which forwards it to the writer before the class is closed.
        createDataField(this, visitedClassName, MARKER_FIELD_NAME, MARKER_FIELD_TYPE, true);
    }

    private String toLog(Object o) {
        // Quotes non-null values and prints null as <null>, so a null is distinguishable from a
        // value in the log line.
        return (o == null) ? "<null>" : "'" + o + "'";
    }

    /**
     * Emits a field with no generic signature and no initial constant. The static form is public
     * static transient synthetic, and the instance form drops only static. Adding the flags with +
     * gives the same result as OR because each flag is a distinct bit.
     */
    private static void createDataField(ClassVisitor visitor, String visitedClassName, String dataField, String type, boolean isStatic) {
        if (isStatic) {
            int access = Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC + Opcodes.ACC_TRANSIENT + Opcodes.ACC_SYNTHETIC;
            visitor.visitField(access, dataField, type, null, null);
            LOG.debug("Generated static field '{}' at class '{}'", dataField, visitedClassName);
        } else {
            int access = Opcodes.ACC_PUBLIC + Opcodes.ACC_TRANSIENT + Opcodes.ACC_SYNTHETIC;
            visitor.visitField(access, dataField, type, null, null);
            LOG.debug("Generated field '{}' at class '{}'", dataField, visitedClassName);
        }
    }

}
