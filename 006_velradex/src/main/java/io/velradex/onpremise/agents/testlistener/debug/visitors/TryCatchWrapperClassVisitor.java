/*
 * Decides, for each method of a class, whether to wrap it. visitMethod first obtains the next
 * visitor in the chain. For excluded methods it returns that visitor unchanged; otherwise it
 * returns a TryCatchWrapperAdviceAdapter around it. className is passed to the matcher along with
 * each method name.
 */
package io.velradex.onpremise.agents.testlistener.debug.visitors;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionNotifierIncludesMatcher;

/**
 * Wraps the bodies of the matched methods of a class in a report-and-rethrow handler.
 * Constructors, static initializers and methods without a body are left alone.
 */
public class TryCatchWrapperClassVisitor extends ClassVisitor {

    private static final String CONSTRUCTOR = "<init>";
    private static final String STATIC_INITIALIZER = "<clinit>";

    private final ExceptionNotifierIncludesMatcher includesMatcher;
    private final String className;

    public TryCatchWrapperClassVisitor(ClassVisitor classVisitor, ExceptionNotifierIncludesMatcher includesMatcher, String className) {
        super(Opcodes.ASM9, classVisitor);
        this.includesMatcher = includesMatcher;
        this.className = className;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        // Called first, so that the adapter wraps the downstream visitor.
        MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
        // A null visitor means the method is dropped further down the chain, so there is nothing
        // to wrap. ACC_ABSTRACT and ACC_NATIVE mark methods without code. The matcher is asked
        // last, only about methods that could actually be wrapped.
        if (mv == null || CONSTRUCTOR.equals(name) || STATIC_INITIALIZER.equals(name)
                || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0
                || !includesMatcher.isMethodMatched(className, name)) {
            return mv;
        }
        return new TryCatchWrapperAdviceAdapter(mv, access, name, descriptor);
    }
}
