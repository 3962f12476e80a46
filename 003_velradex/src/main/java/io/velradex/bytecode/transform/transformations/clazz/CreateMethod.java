/*
 * Adds a given method to the target classes, named by binary name, that do not already declare a
 * method with the same name and descriptor. The visitor records in visit whether the class is a
 * target. In visitMethod it records whether such a method already exists. Only at visitEnd, after
 * ASM has delivered every existing method, is the new one written, so the duplicate check is
 * complete before anything is added.
 */
package io.velradex.bytecode.transform.transformations.clazz;

import io.velradex.bytecode.generate.ClassGenerator;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.ClassTransformation;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Adds the method to the target classes (binary names) that do not declare it yet; other classes
 * pass unchanged.
 */
public class CreateMethod extends ClassTransformation {

    private final SpecificMethod method;
    private final List<String> targetClassNames;

    public CreateMethod(SpecificMethod method, List<String> targetClassNames) {
        this.method = method;
        this.targetClassNames = targetClassNames;
    }

    @Override
    public ClassVisitor apply(ClassVisitor classVisitor) {
        return new ClassVisitor(Opcodes.ASM9, classVisitor) {
            private boolean target;
            private boolean declared;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Class files use internal names with '/', and the target list holds '.' names,
                // e.g. "a/b/C" is looked up as "a.b.C".
                target = targetClassNames.contains(name.replace('/', '.'));
                super.visit(version, access, name, signature, superName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                // Access flags are not compared, so a static method with the same name and
                // descriptor also counts as already declared.
                if (name.equals(method.getName()) && descriptor.equals(method.getDescriptor())) {
                    declared = true;
                }
                return super.visitMethod(access, name, descriptor, signature, exceptions);
            }

            @Override
            public void visitEnd() {
                if (target && !declared) {
                    // The method is written to cv, the next visitor, so it bypasses this visitor's
                    // visitMethod and does not change the declared flag.
                    ClassGenerator.addMethod(cv, method);
                }
                super.visitEnd();
            }
        };
    }
}
