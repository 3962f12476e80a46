/*
 * Runs the Maven pom integration mode. It checks the workspace path, collects pom files, loads and
 * completes the plugin configuration, and works out the token and plugin version. It then asks
 * MavenIntegration to integrate and maps the result to true or false. execute keeps a fixed order
 * because later steps read what earlier ones set: the workspace path written back into the
 * arguments, the token filled into the plugin info, and the rawToken field that extractTokenData
 * sets and resolveVersion passes on. Every failure is logged and turned into false rather than
 * thrown.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

import io.velradex.agents.infra.integration.PluginVersionResolver;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.maven.ExternalParentPomFinder;
import io.velradex.agents.infra.integration.maven.PomFilesCollector;
import io.velradex.agents.infra.integration.maven.entities.CollectedPomFiles;
import io.velradex.agents.infra.integration.maven.integration.MavenIntegration;
import io.velradex.agents.infra.integration.maven.integration.MavenIntegrationInfo;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Handles maven pom files integration:
 * - pom files are being integrated with velradex plugin
 * - The plugin configuration is validated
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class PomIntegrationModeExecutor extends ModeExecutor<PomIntegrationArguments> {


    /**
     * Printed after the skip warning to tell the user to restore the pom before configuring again.
     */
    private static final String EXTENDED_SKIP_MSG = "Please restore pom first and then re-config, for more about how to restore please look at the following page : \n" +
            "https://docs.example/wiki/restoring-the-pom-file";
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();


    private PomFilesCollector filesCollector;
    private String rawToken;
    private MavenIntegration mavenIntegration;
    /**
     * Created inside the constructor rather than passed in, so each executor builds its own
     * validator.
     */
    private final VelradexPluginInfoValidator pluginInfoValidator;
    private final PluginInfoReader pluginInfoReader;
    private final PluginVersionResolver pluginVersionResolver;

    /**
     * Takes its collaborators as parameters, so a caller can supply its own collector, reader and
     * resolver.
     */
    public PomIntegrationModeExecutor(PomIntegrationArguments arguments, PomFilesCollector filesCollector,
                                      PluginInfoReader pluginInfoReader,
                                      PluginVersionResolver pluginVersionResolver) {
        super(arguments);
        this.filesCollector = filesCollector;
        this.pluginInfoReader = pluginInfoReader;
        pluginInfoValidator = new VelradexPluginInfoValidator();
        this.pluginVersionResolver = pluginVersionResolver;
    }

    /**
     * Builds default collaborators; the collector receives the workspace path as it stands in the
     * arguments when the executor is constructed.
     */
    public PomIntegrationModeExecutor(PomIntegrationArguments arguments) {
        this(arguments,
                new PomFilesCollector(createExternalParentPomFinder(arguments), arguments.getWorkspacePath()),
                new PluginInfoReader(),
                new PluginVersionResolver());
    }

    private static ExternalParentPomFinder createExternalParentPomFinder(PomIntegrationArguments arguments) {
        // With modifyParentPom set, the finder gets the local Maven repository path; otherwise it
        // is built with no arguments.
        return arguments.isModifyParentPom() ? new ExternalParentPomFinder(arguments.getMavenLocalRepoPath()) : new ExternalParentPomFinder();
    }

    @Override
    public boolean execute() {

        try {
            // Runs first so a relative workspace path is replaced by its absolute form in the
            // arguments before later steps read it.
            if (!normalizeArgsWsPath()) {
                return false;
            }

            CollectedPomFiles collectedPomFiles = filesCollector.collect();

            // A missing root pom ends the mode with false before the configuration file is read.
            if (collectedPomFiles.getRootPomFile() == null) {
                CONSOLE_LOG.error(SlMarkers.ALWAYS_PRINT,"Cannot find pom files, skipping velradex integration");
                return false;
            }

            VelraDexPluginInfo velraDexPluginInfo = pluginInfoReader.read(getArguments().getConfigFile());

            // Must come before validation so that a configuration with neither token nor token
            // file is validated with the integration token filled in.
            resolvePluginInfoWithIntegrationToken(velraDexPluginInfo);
            pluginInfoValidator.validate(velraDexPluginInfo, getArguments().getExecMode());

            // Sets rawToken and the token data that resolveVersion relies on, so it must run
            // before that call.
            extractTokenData(velraDexPluginInfo);

            String resolvedVersion = resolveVersion(velraDexPluginInfo);

            MavenIntegrationInfo mavenIntegrationInfo = new MavenIntegrationInfo(collectedPomFiles, velraDexPluginInfo, resolvedVersion);
            MavenIntegration mavenIntegration = createMavenIntegration(mavenIntegrationInfo);
            MavenIntegration.MavenIntegrationResult integrationResult = mavenIntegration.integrate();

            MavenIntegration.IntegrationStatus integrationStatus = integrationResult.getStatus();
            String integrationDescription = integrationResult.getDescription();

            switch (integrationStatus) {
                case SUCCESS:
                    CONSOLE_LOG.status(integrationDescription);
                    return true;
                case SKIP:
                    CONSOLE_LOG.warn(integrationDescription);
                    CONSOLE_LOG.status(EXTENDED_SKIP_MSG);
                    return false;
                // FAIL logs an error, then falls through to default and returns false like any
                // status not listed.
                case FAIL:
                    CONSOLE_LOG.error(integrationDescription);
                default:
                    return false;
            }
        } catch (IntegrationException e) {
            CONSOLE_LOG.error(SlMarkers.ALWAYS_PRINT,"Pom integration failed with error:" + e.getMessage());
            return false;
        } catch (Exception e) {
            CONSOLE_LOG.error(SlMarkers.ALWAYS_PRINT,"Error while integrating pom files. ", e);
            return false;
        }
    }

    private void resolvePluginInfoWithIntegrationToken(VelraDexPluginInfo velraDexPluginInfo) {
        // The integration token argument is copied in only when both token and tokenFile are null
        // or empty, so a token from the configuration is never overwritten here.
        if (StringUtils.isNullOrEmpty(velraDexPluginInfo.getToken()) && StringUtils.isNullOrEmpty(velraDexPluginInfo.getTokenFile())) {
            velraDexPluginInfo.setToken(getArguments().getIntegrationToken());
            CONSOLE_LOG.debug("integrationToken used in plugin configuration");
        }
    }

    /**
     * Protected factory so a subclass can substitute the integration object built from the
     * collected info.
     */
    protected MavenIntegration createMavenIntegration(MavenIntegrationInfo mavenIntegrationInfo) {
        return new MavenIntegration(mavenIntegrationInfo, false);
    }

    protected boolean normalizeArgsWsPath() {
        // Sanity check for the workspace path
        String wsPath = getArguments().getWorkspacePath();
        String wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(wsPath);
        // If the resolved folder does not exist, the mode stops with false and no pom files are
        // collected.
        if (!FileAndFolderUtils.isFolderExists(wsAbsolutePath)) {
            CONSOLE_LOG.error(SlMarkers.ALWAYS_PRINT,"Invalid workspacepath '{}' was provided: directory '{}' does not exist; build files scanning cannot be done", wsPath,wsAbsolutePath);
            return false;
        }

        // The resolved path is written back into the arguments only when it differs, so later
        // calls to getWorkspacePath return the absolute form.
        if (wsPath.equals(wsAbsolutePath)) {
            CONSOLE_LOG.info("Using the original workspacepath:'{}'",wsPath);
            //no code change overhead if the original and absolute paths are identical
        } else {
            getArguments().setWorkspacePath(wsAbsolutePath);
            CONSOLE_LOG.info("The relative workspacepath:'{}' was replaced by the absolute path:'{}'",wsPath,getArguments().getWorkspacePath());
        }

        return true;
    }

    @Override
    public TokenData searchAndExtractTokenData(ExecModeArguments args) {
        return new TokenData();
    }


    private void extractTokenData(VelraDexPluginInfo pluginInfo) {
        // A non-empty integration token argument takes precedence over the token or token file
        // from the configuration.
        if (StringUtils.isNotEmpty(getArguments().getIntegrationToken())) {
            rawToken = getArguments().getIntegrationToken();
        } else {
            rawToken = ArgumentFileReader.resolveToken(pluginInfo.getToken(), pluginInfo.getTokenFile());
        }
        // The parsed result replaces the executor's token data, and resolveVersion checks its
        // isValid result.
        setTokenData(TokenParser.parseAndValidate(rawToken));
    }

    private String resolveVersion(VelraDexPluginInfo velraDexPluginInfo) {
        // The resolver is called only when no plugin version argument was given and the token is
        // valid. Otherwise the argument is returned as is, which can be null or empty when no
        // version was given and the token is invalid.
        if (!StringUtils.isNotEmpty(getArguments().getPluginVersion()) && this.getTokenData().isValid()) {
            return pluginVersionResolver.resolve(rawToken, velraDexPluginInfo, Component.MAVEN_PLUGIN_COMPONENT_NAME);
        } else {
            return getArguments().getPluginVersion();
        }
    }
}
