/*
 * Class file transformer that rewrites class loader classes chosen by ClassLoaderClassMatcher. For
 * each class the JVM offers, it skips redefinitions outside the allowed set, asks the matcher,
 * then runs the bytes through ClassLoaderClassVisitor with ASM. It returns new bytes only when the
 * visitor reports a change. Returning null tells the JVM to keep the original bytes, which is also
 * the outcome of any exception, so a failed rewrite does not stop the class from loading.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Set;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;

public class ClassLoaderTransformer implements ClassFileTransformer {
    // Internal (slash-separated) names, as passed to transform()
    private static final Set<String> ALLOWED_CLASSES_TO_RELOAD = Collections.singleton("org/jboss/modules/ConcurrentClassLoader");
    /**
     * Package-visible and shared with the method visitors in this package, which log through it.
     */
    static Logger LOG = LogFactory.getLogger(ClassLoaderTransformer.class);


    private final ClassLoaderClassMatcher classLoaderMatcher;

    public ClassLoaderTransformer() {
        this.classLoaderMatcher = new ClassLoaderClassMatcher();
    }

    /**
     * The excluded-loaders string is handed unparsed to the matcher.
     */
    public ClassLoaderTransformer(String classLoadersExcluded) {
        this.classLoaderMatcher = new ClassLoaderClassMatcher(classLoadersExcluded);
    }

    @Override
    public byte[] transform(ClassLoader loader,
                            String className,
                            Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain,
                            byte[] classfileBuffer) throws IllegalClassFormatException {


        // Ignore classes that are being redefined, except the allowed ones
        if (classBeingRedefined != null && !ALLOWED_CLASSES_TO_RELOAD.contains(className)) {
            LOG.debug("Ignored already loaded class (classBeingRedefined not null): '{}', {}", className, ClassLoaderPrinter.toString(loader));
            return null;
        }
        try {
            if (!classLoaderMatcher.shouldWeave(className)) {
                return null;
            }
            LOG.trace("Try instrument class '{}', {}", className, ClassLoaderPrinter.toString(loader));

            ClassReader reader = new ClassReader(classfileBuffer);
            // Flags 0 means ASM computes neither max stack nor frames, which is why the method
            // visitors emit their own frames and raise maxStack themselves; passing the reader
            // lets unchanged methods be copied as-is.
            ClassWriter classWriter = new ClassWriter(reader, 0);
            // The visitor receives the dotted form, e.g. "org/jboss/modules/ConcurrentClassLoader"
            // becomes "org.jboss.modules.ConcurrentClassLoader".
            ClassLoaderClassVisitor visitor = new ClassLoaderClassVisitor(classWriter, className.replace("/","."), loader);
            // AdviceAdapter builds on LocalVariablesSorter, which needs expanded frames, so
            // EXPAND_FRAMES is required here.
            reader.accept(visitor, ClassReader.EXPAND_FRAMES);

            if(!visitor.isInstrumented()){
                return null;
            }

            LOG.info("Instrumented class '{}', {}", className, ClassLoaderPrinter.toString(loader));
            return classWriter.toByteArray();
        }
        catch (Exception e) {
            LOG.error("Failed to instrument class '{}', {}",  className, ClassLoaderPrinter.toString(loader), e);
            return null;
        }
    }
}
