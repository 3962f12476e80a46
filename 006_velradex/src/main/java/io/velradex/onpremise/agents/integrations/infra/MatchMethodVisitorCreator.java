/*
 * Base for creators that pick an ASM MethodVisitor for a method being woven. createMethodVisitor
 * decides, method by method, which visitor to return. methodsToRename lets renameMethod answer
 * whether a name and descriptor pair is marked for renaming. classVisitEndVisitor supplies a hook
 * for the end of the class, which by default is one shared visitor that does nothing.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class MatchMethodVisitorCreator {
    // Method names mapped to the descriptors of the methods to rename.
    protected Map<String, Set<String>> methodsToRename = new HashMap<>();

    /**
     * Both parts must match: with "run" mapped to {"()V"}, renameMethod("run", "()V") is true but
     * renameMethod("run", "(I)V") is false, and an unknown name is false without any set lookup.
     */
    public boolean renameMethod(String methodName, String descriptor) {
        return methodsToRename.containsKey(methodName)
                && methodsToRename.get(methodName).contains(descriptor);
    }

    public abstract MethodVisitor createMethodVisitor(int access, String methodName,
                                                      String descriptor, String signature,
                                                      String[] exceptions, MethodVisitor methodVisitor,
                                                      String className);


    /**
     * Built once and shared by every creator; subclasses override classVisitEndVisitor to add work
     * at the end of a class.
     */
    private static final ClassVisitEndVisitor classVisitEndVisitor = blankClassVisitEndVisitor();

    public ClassVisitEndVisitor classVisitEndVisitor() {
        return classVisitEndVisitor;
    }

    private static ClassVisitEndVisitor blankClassVisitEndVisitor() {
        return new ClassVisitEndVisitor() {
            @Override
            public void visitEnd(ClassVisitor classWriter, String visitedClassName) {
                // Do nothing
            }
        };
    }

}
