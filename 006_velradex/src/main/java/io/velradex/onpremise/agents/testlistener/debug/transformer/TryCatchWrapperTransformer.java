/*
 * Rewrites the bytecode of chosen classes so their methods are wrapped in try/catch blocks. The
 * binary class name is converted and checked against the include matcher; classes that do not
 * match get their original bytes back. Matching classes go through an ASM reader, the wrapping
 * visitor and a frame-computing writer, and the writer's bytes replace the class. The same matcher
 * is passed into the visitor, so it can apply the include rules again inside the class.
 */
package io.velradex.onpremise.agents.testlistener.debug.transformer;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionNotifierIncludesMatcher;
import io.velradex.onpremise.agents.testlistener.debug.visitors.TryCatchWrapperClassVisitor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class TryCatchWrapperTransformer implements ClassFileTransformer {

    private static final Logger LOGGER = LogFactory.getLogger(TryCatchWrapperTransformer.class);

    private final ExceptionNotifierIncludesMatcher exceptionNotifierIncludesMatcher;

    public TryCatchWrapperTransformer(String includes) {
        this.exceptionNotifierIncludesMatcher = new ExceptionNotifierIncludesMatcher(includes);
    }

    @Override
    public byte[] transform(ClassLoader loader, String binaryClassName, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classFileBuffer) throws IllegalClassFormatException {
        // The matcher works on converted names, not the slash-separated binary form the JVM
        // supplies.
        String className = ClassNameConverter.binaryToClassName(binaryClassName);

        if (!exceptionNotifierIncludesMatcher.isClassMatched(className)) {
            // Returning the input array leaves the class exactly as it was.
            return classFileBuffer;
        }
        LOGGER.info("Create classVisitor for class {} to add try/catch method wrapping", className);

        ClassReader cr = new ClassReader(classFileBuffer);
        // Frames are recomputed because the added try/catch blocks change control flow; passing
        // the reader lets untouched methods be copied as they are. Common super classes are looked
        // up through the loader of the class, which sees the application's types.
        ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected ClassLoader getClassLoader() {
                // A null loader means the bootstrap loader; ASM's own default, the loader of the
                // writer class, is used then.
                return loader != null ? loader : super.getClassLoader();
            }
        };
        TryCatchWrapperClassVisitor classVisitor = new TryCatchWrapperClassVisitor(cw, exceptionNotifierIncludesMatcher, className);
        // Frames are read in expanded form for the visitor; the writer rebuilds them anyway
        // because of COMPUTE_FRAMES.
        cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);

        return cw.toByteArray();
    }
}
