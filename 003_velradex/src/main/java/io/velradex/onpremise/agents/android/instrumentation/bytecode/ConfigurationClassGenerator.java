/*
 * Writes a class file that implements the Configuration interface, with each getter returning a
 * constant taken from BuildConfiguration at build time. Each ConfigurationProperty becomes one
 * public String method whose body returns its value. ClassGenerator turns the class description
 * and these methods into bytecode. The bytes are then copied to Configuration.class under the
 * package path inside the target directory.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import io.velradex.bytecode.generate.ClassGenerator;
import io.velradex.bytecode.instructions.Returns;
import io.velradex.bytecode.model.ClassCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.android.instrumentation.FileSystemUtils;
import io.velradex.onpremise.agents.android.instrumentation.configuration.BuildConfiguration;
import io.velradex.onpremise.agents.android.spi.Configuration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;

public class ConfigurationClassGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationClassGenerator.class);

    public static final String CONFIGURATION_CLASS_NAME = "io.velradex.onpremise.agent.android.Configuration";
    /**
     * Normalized when the class loads, so the relative path uses the host separator, for example
     * backslashes on Windows.
     */
    public static final String CONFIGURATION_TARGET_FILE_PATH = FileSystemUtils.normalizePath("io/velradex/onpremise/agent/android/Configuration.class");
    /**
     * Built once per generator: a public class that extends Object and implements Configuration.
     */
    private ClassCharacteristic configurationClassCharacteristic = ClassCharacteristic.builder()
            .accessFlag(Opcodes.ACC_PUBLIC)
            .name(CONFIGURATION_CLASS_NAME)
            .superName(Object.class.getName())
            .iface(Configuration.class.getName())
            .build();
    private final ClassGenerator classGenerator;
    private final BuildConfiguration buildConfiguration;

    public ConfigurationClassGenerator(BuildConfiguration buildConfiguration) {
        this.buildConfiguration = buildConfiguration;
        this.classGenerator = new ClassGenerator();
    }

    public void generateConfigClassFile(File targetDir) throws IOException {
        LOGGER.debug("generating configuration class target dir = {}", targetDir.getAbsolutePath());

        // Each of the ten ConfigurationProperty values gets exactly one method here, so a newly
        // added property needs an entry in this list as well.
        SpecificMethod[] methods = new SpecificMethod[]{
                createMethod(ConfigurationProperty.BUILD_SESSION_ID, buildConfiguration.getBuildSessionId()),
                createMethod(ConfigurationProperty.APP_NAME, buildConfiguration.getAppName()),
                createMethod(ConfigurationProperty.BRANCH_NAME, buildConfiguration.getBranchName()),
                createMethod(ConfigurationProperty.BUILD_NAME, buildConfiguration.getBuildName()),
                createMethod(ConfigurationProperty.AGENT_ID, buildConfiguration.getAgentId()),
                createMethod(ConfigurationProperty.LAB_ID, buildConfiguration.getLabId()),
                createMethod(ConfigurationProperty.SERVER, buildConfiguration.getServer()),
                createMethod(ConfigurationProperty.TOKEN, buildConfiguration.getToken()),
                createMethod(ConfigurationProperty.CUSTOMER_ID, buildConfiguration.getCustomerId()),
                createMethod(ConfigurationProperty.MODULE_NAME, buildConfiguration.getModuleName())
        };

        // The returned bytes describe the whole class; nothing is written until the copy below.
        byte[] bytecode = classGenerator.generate(configurationClassCharacteristic, methods);
        // For example, target dir /out gives
        // /out/io/velradex/onpremise/agent/android/Configuration.class.
        File destination = Paths.get(targetDir.getAbsolutePath(), CONFIGURATION_TARGET_FILE_PATH).toFile();
        LOGGER.trace("generated configuration class bytecode {}", destination);
        // Commons IO creates any missing parent directories and overwrites an existing file.
        FileUtils.copyToFile(new ByteArrayInputStream(bytecode), destination);
        LOGGER.trace("saved configuration class {}", destination);
    }

    /**
     * The value is embedded in the method body as a string constant, so the generated class
     * carries a fixed copy of the build value.
     */
    private SpecificMethod createMethod(ConfigurationProperty property, String returnValue) {
        return SpecificMethod.builder()
                .accessFlag(Opcodes.ACC_PUBLIC)
                .name(property.getSpiMethodName())
                .returnType(String.class)
                .instruction(
                        Returns.returnString(returnValue)
                )
                .build();
    }
}
