/*
 * Registers as an Android Gradle plugin transform named velradex that rewrites compiled classes
 * for one target variant and passes every other variant through unchanged. For the target variant,
 * the consumed and referenced inputs become TransformationInput lists, and the platform
 * android.jar is added to the classpath. Instrumentation and build settings built from the plugin
 * extension and the merged manifest path then go to StaticInstrumentationExecutor. Every run first
 * clears all outputs; if instrumentation throws, the outputs are cleared again and the original
 * inputs copied, so the build proceeds uninstrumented.
 */
package io.velradex.onpremise.agents.plugin.android;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.JarInput;
import com.android.build.api.transform.QualifiedContent;
import com.android.build.api.transform.Transform;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.google.common.collect.Sets;

import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.apache.commons.lang3.ObjectUtils;
import io.velradex.onpremise.agents.android.instrumentation.StaticInstrumentationExecutor;
import io.velradex.onpremise.agents.android.instrumentation.configuration.BuildConfiguration;
import io.velradex.onpremise.agents.android.instrumentation.configuration.InstrumentationConfiguration;
import io.velradex.onpremise.agents.android.instrumentation.transform.TransformationInput;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.plugin.PluginsUtils;
import io.velradex.onpremise.agents.plugin.VelradexPluginExtension;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.gradle.api.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class VelraDexTransformer extends Transform {
    private final Logger logger = LoggerFactory.getLogger(VelraDexTransformer.class);

    private final Project project;
    private final VelradexPluginExtension velradexPluginExtension;
    /**
     * Path of the platform android.jar, appended to the classpath so platform types can be
     * resolved during instrumentation.
     */
    private final Path androidJarLocation;

    @Override
    public String getName() {
        return "velradex";
    }

    @Override
    public Set<QualifiedContent.ContentType> getInputTypes() {
        // Only compiled class files are consumed; resources are not part of this transform's
        // input.
        return Sets.newHashSet(QualifiedContent.DefaultContentType.CLASSES);
    }

    @Override
    public Set<? super QualifiedContent.Scope> getScopes() {
        // Library projects consume only their own classes; applications also take subprojects and
        // external libraries, so those are instrumented too.
        if (PluginsUtils.hasAndroidLibraryPlugin(project)) {
            return Sets.newHashSet(QualifiedContent.Scope.PROJECT);
        }
        return Sets.newHashSet(QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.SUB_PROJECTS, QualifiedContent.Scope.EXTERNAL_LIBRARIES);
    }

    @Override
    public Set<? super QualifiedContent.Scope> getReferencedScopes() {
        // Referenced inputs are only read: they become the executor's classpath, including
        // provided-only dependencies that never reach the output.
        return Sets.newHashSet(QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.SUB_PROJECTS, QualifiedContent.Scope.EXTERNAL_LIBRARIES, QualifiedContent.Scope.PROVIDED_ONLY);
    }

    @Override
    public boolean isIncremental() {
        // With incremental off, each run gets the full input set, which is why transform can start
        // by deleting all outputs.
        return false;
    }

    @Override
    public void transform(TransformInvocation transformInvocation) throws IOException {
        // Clearing first means nothing from an earlier run survives, whether this run instruments
        // or just copies.
        transformInvocation.getOutputProvider().deleteAll();
        if (transformInvocation.getContext().getVariantName().equals(getTargetBuildVariant())) {
            transformClasses(transformInvocation);
        } else {
            copyInputToOutput(transformInvocation);
        }
    }


    /**
     * With no flavor this is debug; with flavor free it is freeDebug, the variant name the Android
     * plugin gives that flavor's debug build type. Release and other build types never match.
     */
    private String getTargetBuildVariant() {
        if (velradexPluginExtension.getAndroidProductFlavor().isEmpty()) {
            return "debug";
        }
        return String.format("%sDebug", velradexPluginExtension.getAndroidProductFlavor());
    }

    private void transformClasses(TransformInvocation transformInvocation) throws IOException {
        List<TransformationInput> inputs = toTransformationInputs(transformInvocation, transformInvocation.getInputs());
        List<TransformationInput> transformationClassPath = toTransformationInputs(transformInvocation, transformInvocation.getReferencedInputs());

        // The android.jar entry has no output directory because it is classpath only and nothing
        // is written for it.
        transformationClassPath.add(new TransformationInput(androidJarLocation.toFile(), TransformationInput.Format.JAR, null));

        InstrumentationConfiguration instrumentationConfiguration =
            new InstrumentationConfiguration(this.velradexPluginExtension.getPackagesIncluded(), this.velradexPluginExtension.getPackagesExcluded(),
                findMergedManifest());

        BuildConfiguration build = getBuildConfiguration();

        // Location for classes the executor generates, filed under the project scope as a
        // directory.
        File generatedClassesDir = transformInvocation.getOutputProvider().getContentLocation("generated", getInputTypes(),
            Collections.singleton(QualifiedContent.Scope.PROJECT), Format.DIRECTORY);

        try {
            new StaticInstrumentationExecutor(instrumentationConfiguration, build).execute(inputs, transformationClassPath, generatedClassesDir);
        } catch (Exception e) {
            logger.error("error while transforming classes, restoring", e);
            transformInvocation.getOutputProvider().deleteAll();
            copyInputToOutput(transformInvocation);
        }
    }

    private List<TransformationInput> toTransformationInputs(TransformInvocation transformInvocation, Collection<TransformInput> inputs) {
        // A mutable list is needed because transformClasses appends the android.jar entry to the
        // classpath list afterwards.
        List<TransformationInput> result = new LinkedList<>();

        for (TransformInput input : inputs) {
            for (JarInput jarInput : input.getJarInputs()) {
                File outputDir = transformInvocation.getOutputProvider()
                    .getContentLocation(jarInput.getName(), jarInput.getContentTypes(), jarInput.getScopes(), Format.DIRECTORY);

                result.add(new TransformationInput(jarInput.getFile(), TransformationInput.Format.JAR, outputDir));
            }

            for (DirectoryInput directoryInput : input.getDirectoryInputs()) {
                File outputDir = transformInvocation.getOutputProvider()
                    .getContentLocation(directoryInput.getName(), directoryInput.getContentTypes(), directoryInput.getScopes(), Format.DIRECTORY);

                result.add(new TransformationInput(directoryInput.getFile(), TransformationInput.Format.DIR, outputDir));
            }
        }
        return result;
    }

    private BuildConfiguration getBuildConfiguration() {
        return BuildConfiguration.builder()
            .buildSessionId(this.velradexPluginExtension.getExecData().getBuildSessionId())
            .agentId(AgentId.getAgentId())
            .appName(this.velradexPluginExtension.getExecData().getAppName())
            .branchName(this.velradexPluginExtension.getExecData().getBuildSessionData().getBranchName())
            .buildName(this.velradexPluginExtension.getExecData().getBuildSessionData().getBuildName())
            .labId(ObjectUtils.firstNonNull(this.velradexPluginExtension.getLabId(), this.velradexPluginExtension.getExecData().getBuildSessionId()))
            .server(this.velradexPluginExtension.getExecData().getServer())
            .token(this.velradexPluginExtension.getExecData().getToken())
            .customerId(this.velradexPluginExtension.getExecData().getCustomerId())
            .moduleName(this.velradexPluginExtension.getModuleName()).build();
    }

    private Path findMergedManifest() {
        String buildDir = project.getBuildDir().getAbsolutePath();

        String manifestLocation;
        // Library and application builds keep the merged manifest in different intermediates
        // folders.
        if (PluginsUtils.hasAndroidLibraryPlugin(project)) {
            manifestLocation = String.format("/intermediates/library_manifest/%s/AndroidManifest.xml", getTargetBuildVariant());
        } else {
            manifestLocation = String.format("/intermediates/merged_manifests/%s/AndroidManifest.xml", getTargetBuildVariant());
        }

        // For an application with build dir /p/build and variant freeDebug this yields
        // /p/build/intermediates/merged_manifests/freeDebug/AndroidManifest.xml.
        return Paths.get(buildDir, manifestLocation);
    }

    private void copyInputToOutput(TransformInvocation transformInvocation) throws IOException {
        // Each input keeps its name, content types and scopes in its output location, so
        // downstream steps find the entries under the same names and scopes.
        for (TransformInput input : transformInvocation.getInputs()) {
            for (DirectoryInput directoryInput : input.getDirectoryInputs()) {
                File dirOutput = transformInvocation.getOutputProvider()
                    .getContentLocation(directoryInput.getName(), directoryInput.getContentTypes(), directoryInput.getScopes(),
                        Format.DIRECTORY);

                FileUtils.copyDirectory(directoryInput.getFile(), dirOutput);
            }

            for (JarInput jarInput : input.getJarInputs()) {
                File jarOutput = transformInvocation.getOutputProvider()
                    .getContentLocation(jarInput.getName(), jarInput.getContentTypes(), jarInput.getScopes(), Format.JAR);

                FileUtils.copyFile(jarInput.getFile(), jarOutput);
            }
        }
    }
}
