package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.configuration.PropertiesFileWriter;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.io.File;

/**
 * Installs the test listener agent into an application server folder.
 */
public abstract class AppInstaller {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public static final String PROPERTIES_FILE_NAME = "velradex.properties";
    /**
     * Set by the bootstrapper's main to the path of the jar that runs this command.
     */
    static final String AGENT_JAR_LOCATION_PROPERTY = "sl.bootstrapperJarLocation";

    protected final String folder;
    protected final InstallArguments arguments;

    protected AppInstaller(String folder, InstallArguments arguments) {
        this.folder = folder;
        this.arguments = arguments;
    }

    public abstract boolean install();

    protected String getAgentJarPath() {
        // This is null when the property was never set.
        return System.getProperty(AGENT_JAR_LOCATION_PROPERTY);
    }

    /**
     * The token that the install command resolved and validated.
     */
    protected String getToken() {
        return arguments.getBaseArguments().getToken();
    }

    /**
     * With -createProperties, writes the sl.* system properties given to this run, with the token,
     * into velradex.properties in the folder and returns its path; null when no file is wanted or
     * written.
     */
    protected String tryCreatePropertiesFile() {
        if (!arguments.isCreateProperties()) {
            return null;
        }
        // The token is put into the system properties so that the file, which is written from
        // them, holds it. It stays set for the rest of this JVM.
        System.setProperty("sl.token", getToken());
        File propertiesFile = new File(folder, PROPERTIES_FILE_NAME);
        try {
            PropertiesFileWriter.createFileFromSystemProps(propertiesFile.getAbsolutePath());
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to create the properties file '" + propertiesFile.getAbsolutePath() + "'.", e);
            return null;
        }
        // The write can succeed and still leave no file. That case and an exception both return
        // null rather than failing.
        if (!propertiesFile.isFile()) {
            CONSOLE_LOG.warn("No 'sl.*' system properties were given, '{}' was not created.", propertiesFile.getAbsolutePath());
            return null;
        }
        CONSOLE_LOG.info("Created the properties file '{}'.", propertiesFile.getAbsolutePath());
        return propertiesFile.getAbsolutePath();
    }
}
