/*
 * Reads a class file, passes it through the visitor chain of a ClassTransformation into a
 * ClassWriter, and returns the rewritten bytes. transformMethod wraps a MethodTransformation in a
 * ClassTransformation. That wrapper describes each method that has code as a SpecificMethod and
 * routes the matching ones through the transformation. Frames in the input are dropped and then
 * computed again by the writer. When the writer has to merge types, it resolves classes through a
 * loader built from the given class path.
 */
package io.velradex.bytecode.transform;

import io.velradex.bytecode.model.MethodCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.ClassTransformation;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Applies transformations to class files. Stack map frames are computed again after each change;
 * the classes this needs to compare are loaded (not initialized) from the given class path: jar
 * files and directories, directories ending with "/".
 */
public class ClassTransformer {

    private final ClassLoader classPathLoader;

    public ClassTransformer(List<String> classPath) {
        URL[] urls = classPath.stream().map(ClassTransformer::toUrl).toArray(URL[]::new);
        // With a null parent, the loader delegates only to the bootstrap loader. Application
        // classes therefore come from the class path alone and not from the loader running this
        // code.
        this.classPathLoader = new URLClassLoader(urls, null);
    }

    public byte[] transform(byte[] bytes, ClassTransformation transformation) {
        ClassReader classReader = new ClassReader(bytes);
        ClassWriter classWriter = createClassWriter();
        // The old stack map frames would not match the changed code, so SKIP_FRAMES drops them and
        // the writer's COMPUTE_FRAMES rebuilds them.
        classReader.accept(transformation.apply(classWriter), ClassReader.SKIP_FRAMES);
        return classWriter.toByteArray();
    }

    /**
     * Applies the transformation to each method with code that matches the characteristic.
     */
    public byte[] transformMethod(byte[] bytes, MethodCharacteristic methodCharacteristic, MethodTransformation transformation) {
        return transform(bytes, new ClassTransformation() {
            @Override
            public ClassVisitor apply(ClassVisitor classVisitor) {
                return new ClassVisitor(Opcodes.ASM9, classVisitor) {
                    private String className;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        // ASM calls visit before any visitMethod, so className is already set when
                        // methods arrive. It holds the binary form, e.g. "a/b/C" becomes "a.b.C",
                        // because that form is what SpecificMethod owners use.
                        className = name.replace('/', '.');
                        super.visit(version, access, name, signature, superName, interfaces);
                    }

                    @Override
                    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                        MethodVisitor methodVisitor = super.visitMethod(access, name, descriptor, signature, exceptions);
                        // Abstract and native methods have no code body, so they pass through
                        // unchanged and are never offered to the characteristic.
                        if ((access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0) {
                            return methodVisitor;
                        }
                        SpecificMethod method = SpecificMethod.builder()
                                .accessFlag(access)
                                .name(name)
                                .descriptor(descriptor)
                                .ownerClassName(className)
                                .exceptions(exceptions)
                                .build();
                        // The transformation's visitor wraps the writer's method visitor, so
                        // whatever it emits ends up in the output class.
                        return methodCharacteristic.matches(method) ? transformation.apply(methodVisitor, method) : methodVisitor;
                    }
                };
            }
        });
    }

    private ClassWriter createClassWriter() {
        return new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected ClassLoader getClassLoader() {
                // ClassWriter asks this loader for classes when it computes common superclasses
                // for frames, so those classes must be on the class path.
                return classPathLoader;
            }
        };
    }

    private static URL toUrl(String classPathEntry) {
        try {
            // A bad entry makes the constructor throw IllegalArgumentException, so a transformer
            // is never built on a partial class path.
            return new File(classPathEntry).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid class path entry " + classPathEntry, e);
        }
    }
}
