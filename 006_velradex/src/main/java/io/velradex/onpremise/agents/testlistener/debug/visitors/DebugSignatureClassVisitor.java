/*
 * Records a class's shape into one of two snapshots of a DebugClassSignatureInfo held in a shared
 * map keyed by class name. The shape covers its superclass, interfaces and class annotations, plus
 * each method's access, name, descriptor, signature, exceptions and annotations. A visitor built
 * with isBefore true fills getDataBefore, and one built with false fills getDataAfter. Only the
 * after pass, at visitEnd, sends the combined entry as an INFO super-user JSON message and removes
 * it from the map. The entry must be in the map before either visitor is constructed.
 */
package io.velradex.onpremise.agents.testlistener.debug.visitors;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugClassSignatureInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugCockpitClassSignatureInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugMethodInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugSignatureInfo;

import java.util.ArrayList;
import java.util.Map;

public class DebugSignatureClassVisitor extends ClassVisitor {

    private final static Logger LOGGER = LogFactory.getLogger(DebugSignatureClassVisitor.class);

    private final String className;
    private final DebugClassSignatureInfo debugClassSignatureInfo;
    private final Map<String, DebugClassSignatureInfo> classNameDebugClassSignatureMap;
    private final DebugSignatureInfo debugSignatureInfo;
    private final boolean isBefore;

    public DebugSignatureClassVisitor(boolean isBefore, String className, Map<String, DebugClassSignatureInfo> classNameDebugClassSignatureMap) {
        super(Opcodes.ASM9);
        this.isBefore = isBefore;
        this.className = className;
        this.classNameDebugClassSignatureMap = classNameDebugClassSignatureMap;
        // Precondition: the map must hold an entry for className, or the lines below throw
        // NullPointerException during construction.
        this.debugClassSignatureInfo = classNameDebugClassSignatureMap.get(className);
        if (isBefore) {
            this.debugSignatureInfo = this.debugClassSignatureInfo.getDataBefore();
        } else {
            this.debugSignatureInfo = this.debugClassSignatureInfo.getDataAfter();
        }
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // superName is null only for java/lang/Object. interfaces may be an empty array.
        debugSignatureInfo.setSuperClassName(superName);
        debugSignatureInfo.setInterfaces(interfaces);
        LOGGER.debug("stage: {} visited class: {}", isBefore ? "before" : "after", name);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        DebugMethodInfo debugMethodInfo = DebugMethodInfo.builder()
                .access(access)
                .name(name)
                .descriptor(descriptor)
                .sign(signature)
                .exceptions(exceptions)
                .annotationInfos(new ArrayList<>())
                .build();
        // Methods are appended in the order ASM visits them, including constructors named
        // "<init>".
        debugSignatureInfo.getMethods().add(debugMethodInfo);
        LOGGER.debug("stage: {} visited method: {}.{}", isBefore ? "before" : "after", className, name);
        // The returned visitor records only this method's annotations, into the list created just
        // above. The method's instructions are not forwarded anywhere.
        return new DebugSignatureMethodVisitor(debugMethodInfo.getAnnotationInfos());
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        // The visible flag is ignored, so runtime-visible and invisible class annotations are both
        // recorded.
        return new DebugSignatureAnnotationVisitor(descriptor, debugSignatureInfo.getAnnotations());
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        // The before pass leaves the entry in the map so the after pass can report both snapshots
        // together.
        if (!isBefore) {
            LOGGER.debug("visit end for class {}, debugClassSignatureInfo {}", className, debugClassSignatureInfo);
            DebugCockpitClassSignatureInfo debugCockpitClassSignatureInfo = new DebugCockpitClassSignatureInfo(this.debugClassSignatureInfo);
            AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, debugCockpitClassSignatureInfo.asJsonString());
            // Removing the entry means another after-visitor for the same class name would fail in
            // its constructor unless the entry is added again.
            classNameDebugClassSignatureMap.remove(className);
        }
    }


}
