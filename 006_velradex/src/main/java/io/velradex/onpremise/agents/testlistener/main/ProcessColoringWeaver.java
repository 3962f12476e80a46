/*
 * Rewrites classes for process coloring by running ColoringClassVisitor over each class it
 * receives, configured with the ColoredClasses built from feature flags. shouldWeave decides which
 * classes qualify: the process-coloring feature must be on and ColoredClasses must have an entry
 * for the name. Unlike FrameworkWeaver, which returns null on a failure, this transformer reports
 * the failure and rethrows it.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.ColoredClasses;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringClassVisitor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class ProcessColoringWeaver implements ClassFileTransformer {

    private static Logger LOG = LogFactory.getLogger(ProcessColoringWeaver.class);

    private TestListenerConfiguration configurationData;

    /**
     * Built once from the same feature data; shouldWeave looks class names up in it.
     */
    private ColoredClasses coloredClasses;


    public ProcessColoringWeaver(TestListenerConfiguration configurationData) {
        this.configurationData = configurationData;
        this.coloredClasses = new ColoredClasses(configurationData.getFeaturesData());
    }

    @Override
    public byte[] transform(ClassLoader loader,
                            String className,
                            Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain,
                            byte[] classFileBuffer) throws IllegalClassFormatException {

        try {
            LOG.info("Instrumenting class for process coloring: " + className);

            ClassReader      reader        = new ClassReader(classFileBuffer);
            // COMPUTE_MAXS recomputes max stack and locals for the rewritten methods; stack map
            // frames are not recomputed.
            ClassWriter      cw            = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            ColoringClassVisitor coloringClassVisitor = new ColoringClassVisitor(cw, coloredClasses);

            reader.accept(coloringClassVisitor, ClassReader.EXPAND_FRAMES);

            byte[] bytesAfterTransformation = cw.toByteArray();
            if(configurationData.isShowBytecodeAfterInstrumentation()) {
                ClassDumper.dumpClass(className, bytesAfterTransformation);
            }
            return bytesAfterTransformation;
        }
        catch (Exception e){
            String errorMsg = String.format("Failed instrument for process coloring class '%s'", className);
            LOG.error(errorMsg, e);
            AgentLifeCycle.notifyException(ProcessColoringWeaver.class, errorMsg, e);
            // The failure is logged and sent to the lifecycle, then rethrown to the caller of
            // transform as an unchecked exception that wraps the cause.
            throw new RuntimeException(errorMsg, e);
        }
    }

    public boolean shouldWeave(String className) {
        // The feature flag is checked first, so with coloring disabled no lookup happens and no
        // class qualifies.
        if (!configurationData.getFeaturesData().getEnableProcessColoring()) {
            return false;
        }
        return coloredClasses.get(className) != null;
    }
}
