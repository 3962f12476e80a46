/*
 * Runs static instrumentation for a build. It builds one ProductionCodeBytecodeTransformer from
 * the classpath and the component class names read from the Android manifest. It then passes each
 * directory or jar input through the matching transformer into that input's own output directory.
 * DirTransformer and JarTransformer share that single transformer and one TransformationFilter.
 * Only after all inputs are processed is the transformer's method index read, and it is used,
 * together with the build configuration, to write the generated configuration and method data
 * provider classes.
 */
package io.velradex.onpremise.agents.android.instrumentation;

import io.velradex.bytecode.transform.ClassTransformer;
import io.velradex.onpremise.agents.android.instrumentation.bytecode.ConfigurationClassGenerator;
import io.velradex.onpremise.agents.android.instrumentation.bytecode.MethodDataProviderClassGenerator;
import io.velradex.onpremise.agents.android.instrumentation.bytecode.ProductionCodeBytecodeTransformer;
import io.velradex.onpremise.agents.android.instrumentation.configuration.BuildConfiguration;
import io.velradex.onpremise.agents.android.instrumentation.configuration.InstrumentationConfiguration;
import io.velradex.onpremise.agents.android.instrumentation.manifest.ManifestParser;
import io.velradex.onpremise.agents.android.instrumentation.transform.DirTransformer;
import io.velradex.onpremise.agents.android.instrumentation.transform.JarTransformer;
import io.velradex.onpremise.agents.android.instrumentation.transform.TransformationFilter;
import io.velradex.onpremise.agents.android.instrumentation.transform.TransformationInput;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;

public class StaticInstrumentationExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(StaticInstrumentationExecutor.class);

    // classpath entries for directories carry a trailing slash
    protected static final String CLASSPATH_DIR_SUFFIX = "/";

    /**
     * Supplies the manifest location and is also the source for the TransformationFilter.
     */
    private final InstrumentationConfiguration instrumentationConfiguration;
    /**
     * Values that are baked into the generated configuration class.
     */
    private final BuildConfiguration buildConfiguration;

    /**
     * Any exception from manifest parsing, transformation or class generation propagates to the
     * caller.
     */
    public void execute(Collection<TransformationInput> inputs, Collection<TransformationInput> classPath, File generatedClassesOutputDir) throws Exception {
        // The class transformer receives the classpath as absolute path strings; inputToPath shows
        // the directory form.
        ClassTransformer classTransformer = new ClassTransformer(toClassPathStrings(classPath));
        ProductionCodeBytecodeTransformer bytecodeTransformer = new ProductionCodeBytecodeTransformer(classTransformer, getAndroidComponents());
        TransformationFilter transformationFilter = new TransformationFilter(instrumentationConfiguration);
        DirTransformer dirTransformer = new DirTransformer(bytecodeTransformer, transformationFilter);
        JarTransformer jarTransformer = new JarTransformer(bytecodeTransformer, transformationFilter);
        // This must run before generateClasses, because the method index is read from the
        // transformer only once every input has been transformed.
        transformClasses(inputs, dirTransformer, jarTransformer);
        generateClasses(generatedClassesOutputDir, bytecodeTransformer.getIndexToMethodId());
    }

    private void generateClasses(File generatedClassesOutputDir, MethodIdIndex indexToMethodId) throws IOException {
        ConfigurationClassGenerator configurationClassGenerator = new ConfigurationClassGenerator(buildConfiguration);
        // The configuration class is written first, using only the build configuration; it does
        // not depend on the index.
        configurationClassGenerator.generateConfigClassFile(generatedClassesOutputDir);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("generating method provider class using index {}", indexToMethodId);
            LOGGER.debug("generating configuration class using configuration {}", buildConfiguration);
        }

        MethodDataProviderClassGenerator methodDataProviderClassGenerator = new MethodDataProviderClassGenerator();
        // Writes the provider class from the index gathered during transformation.
        methodDataProviderClassGenerator.generate(generatedClassesOutputDir, indexToMethodId);
    }

    private void transformClasses(Collection<TransformationInput> inputs, DirTransformer dirTransformer, JarTransformer jarTransformer) throws IOException {
        for (TransformationInput input : inputs) {
            // A format without a case here matches no branch, so that input is passed over.
            switch (input.getFormat()) {
                case DIR:
                    LOGGER.debug("instrumenting classes in dir {}", input.getInput());
                    // Each input is written to its own output directory.
                    dirTransformer.transform(input.getInput(), input.getOutputDirectory());
                    break;
                case JAR:
                    LOGGER.debug("instrumenting classes in jar {}", input.getInput());
                    jarTransformer.transform(input.getInput(), input.getOutputDirectory());
                    break;
            }
        }
    }

    private List<String> getAndroidComponents() throws Exception {
        // The manifest is parsed again on every execute call, and the class names it yields are
        // handed to ProductionCodeBytecodeTransformer.
        return new ManifestParser(instrumentationConfiguration.getAndroidManifestLocation()).extractActivitiesAndServicesClassNames();
    }

    private List<String> toClassPathStrings(Collection<TransformationInput> inputs) {
        // Keeps the order of the input collection.
        return inputs.stream().map(this::inputToPath).collect(Collectors.toList());
    }

    private String inputToPath(TransformationInput input) {
        String absolutePath = input.getInput().getAbsolutePath();
        // For example, a DIR input at /build/classes becomes "/build/classes/", while a JAR input
        // /libs/a.jar is returned as is.
        if (input.getFormat() == TransformationInput.Format.DIR) {
            return absolutePath + CLASSPATH_DIR_SUFFIX;
        }
        return absolutePath;
    }

    public StaticInstrumentationExecutor(InstrumentationConfiguration instrumentationConfiguration, BuildConfiguration buildConfiguration) {
        this.instrumentationConfiguration = instrumentationConfiguration;
        this.buildConfiguration = buildConfiguration;
    }
}
