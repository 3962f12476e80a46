/*
 * Runs FrameworkClassVisitor over a class's bytes, using the method-visitor creator that
 * FrameworksClasses holds for that class name. shouldWeave reports whether such a creator exists.
 * transform does not check this itself: with a null creator, methods pass through untouched but
 * the marker field is still added. On any failure it returns null, which tells the JVM to keep the
 * original bytes.
 */
package io.velradex.onpremise.agents.testlistener.instrument.weavers;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class FrameworkWeaver implements ClassFileTransformer {

    private final static Logger LOG = LogFactory.getLogger(FrameworkWeaver.class);

    private final TestListenerConfiguration configuration;

    /**
     * Built once from the configuration's feature data; lookups use dotted class names.
     */
    private final FrameworksClasses frameworksClasses;

    public FrameworkWeaver(TestListenerConfiguration configuration) {
        this.configuration = configuration;
        this.frameworksClasses = new FrameworksClasses(configuration.getFeaturesData());
    }

    @Override
    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] bytes) throws IllegalClassFormatException {
        try {
            ClassReader      reader              = new ClassReader(bytes);
            // Passing the reader lets ASM copy unchanged methods directly; COMPUTE_MAXS recomputes
            // max stack and locals but not stack map frames.
            ClassWriter      cw                  = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            // The JVM supplies slashed internal names, while the creator map is keyed by dotted
            // names.
            String           regularClassName    = ClassVisitorHelper.slashToDot(className);
            FrameworkClassVisitor classVisitor  = new FrameworkClassVisitor(cw, frameworksClasses.get(regularClassName));

            // EXPAND_FRAMES delivers stack map frames in expanded form to every method visitor in
            // the chain.
            reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);

            LOG.info("Instrumented class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));

            byte[] bytesAfterTransformation = cw.toByteArray();
            // Optional dump of the rewritten bytes for inspection, controlled by configuration.
            if(configuration.isShowBytecodeAfterInstrumentation()) {
                ClassDumper.dumpClass(className, bytesAfterTransformation);
            }
            return bytesAfterTransformation;
        } catch (Exception e) {
            String message = "Failed instrument class " + className;
            LOG.error(message, e);
            AgentLifeCycle.notifyExceptionWarning(getClass(), message, e);
            // Returning null means no transformation, so the class loads from its original bytes.
            return null;
        }
    }

    /**
     * Expects the dotted name, unlike transform, which receives the slashed one.
     */
    public boolean shouldWeave(String className) {
        return frameworksClasses.get(className) != null;
    }

}
