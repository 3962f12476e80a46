/*
 * Hooks into ASM's fixed order of class callbacks to run a subclass's annotation changes at the
 * one point where class-level annotations may still be emitted. Each callback ASM allows after
 * visitAnnotation is overridden to trigger the hook first and then forward to the next visitor, so
 * the added annotations come before all members in the output.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.RecordComponentVisitor;

/**
 * A class visitor that changes the class's annotations: transformAnnotations is called once, right
 * after the class's own annotations were visited (before its first inner class, field or method, or
 * at the end), which is where further annotations can still be added.
 */
public abstract class ClassAnnotationsTransformVisitor extends ClassVisitor {
    /**
     * The flag is per instance, so each visitor instance serves one class; reusing it for a second
     * class would skip the hook.
     */
    private boolean annotationsTransformed = false;

    protected ClassAnnotationsTransformVisitor(ClassVisitor cv) {
        super(Opcodes.ASM9, cv);
    }

    /**
     * Runs while the delegate is still positioned after the class annotations, so implementations
     * can emit extra annotations to the next visitor here.
     */
    protected abstract void transformAnnotations();

    private void transformAnnotationsOnce() {
        if (!annotationsTransformed) {
            annotationsTransformed = true;
            transformAnnotations();
        }
    }

    @Override
    public void visitNestMember(String nestMember) {
        transformAnnotationsOnce();
        super.visitNestMember(nestMember);
    }

    @Override
    public void visitPermittedSubclass(String permittedSubclass) {
        transformAnnotationsOnce();
        super.visitPermittedSubclass(permittedSubclass);
    }

    @Override
    public void visitInnerClass(String name, String outerName, String innerName, int access) {
        transformAnnotationsOnce();
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public RecordComponentVisitor visitRecordComponent(String name, String descriptor, String signature) {
        transformAnnotationsOnce();
        return super.visitRecordComponent(name, descriptor, signature);
    }

    @Override
    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        transformAnnotationsOnce();
        return super.visitField(access, name, descriptor, signature, value);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        transformAnnotationsOnce();
        return super.visitMethod(access, name, descriptor, signature, exceptions);
    }

    @Override
    public void visitEnd() {
        // A class with no nest members, inner classes, fields or methods reaches this point first,
        // so the hook still runs before visitEnd closes the class.
        transformAnnotationsOnce();
        super.visitEnd();
    }
}
