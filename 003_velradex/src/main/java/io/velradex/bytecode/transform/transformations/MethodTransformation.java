package io.velradex.bytecode.transform.transformations;

import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * Changes one method's code: returns the visitor the method is read into, writing to the given
 * one.
 */
public abstract class MethodTransformation {

    public abstract MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method);

    /**
     * This transformation sees the original code first and the next one sees its output.
     */
    public MethodTransformation andThen(MethodTransformation next) {
        MethodTransformation first = this;
        return new MethodTransformation() {
            @Override
            public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method) {
                // next wraps the output first and this one wraps next. For a.andThen(b), events
                // flow a, then b, then the writer.
                return first.apply(next.apply(methodVisitor, method), method);
            }
        };
    }
}
