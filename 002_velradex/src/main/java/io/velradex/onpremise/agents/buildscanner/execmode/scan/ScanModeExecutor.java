/*
 * Runs a full build scan: it resolves the workspace and source paths to absolute folders, loads
 * and validates the scan configuration, starts the agent event lifecycle, applies remote
 * configuration and validates component input, then collects git data and scans. The scan step
 * takes one of three paths: no scan (empty-module property or integrative build), which sends an
 * empty BuildScanData; a fork-join partial scan; or a FilesScanner pass whose result goes to the
 * build-mapping service. configurationInfo and gitController are shared state filled in during
 * execute and read by later steps, so collectGitData must run before scanFiles. On the non-partial
 * paths, an end-of-build event with the scan result follows when no module name is set.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ForkJoinScanner;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildMappingServiceProxyHandler;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.SLScanSettings;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationManager;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScmInputHandler;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodHashingStringNotifier;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Executes scan mode for a full scan of a build.
 *
 */
public class ScanModeExecutor extends ModeExecutor<ScanModeArguments> implements ConfigurationListener<ScanConfigurationInfo> {

    private static final String FAILURE = "Failure.";

    private static final Logger LOG = LogFactory.getLogger(ScanModeExecutor.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String INVALID_CONFIG_CANNOT_SCAN = "Cannot scan files due to invalid configuration";
    /**
     * Protected so the modules subclass can reuse it; it ends in a comma and space because the
     * validation errors are appended to it.
     */
    protected static final String INVALID_DEPS_INPUT_CANNOT_SCAN = "Cannot scan integration build due to invalid depencdencies input, ";

    @Deprecated
    public static final String REPORT_EMPTY_MODULE_PROPERTY = "sl.reportEmptyModule";

    /**
     * Assigned by isValidConfiguration; it is null when loadConfiguration finds neither valid
     * token data nor a customer id.
     */
    @Getter
    private ScanConfigurationInfo configurationInfo;
    /**
     * Created in collectGitData and passed to the partial scanner and the build-mapping proxy, so
     * it is null until that step has run.
     */
    private GitController gitController;

    public ScanModeExecutor(ScanModeArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        // Paths are normalized before configuration is loaded, so later steps see absolute paths;
        // a folder that does not exist becomes null here.
        normalizePathArgs();
        if (!isValidConfiguration()) {
            notifyStartError(INVALID_CONFIG_CANNOT_SCAN);
            CONSOLE_LOG.status(FAILURE);
            return false;
        }

        // Must come before collectGitData, which takes its events controller from
        // AgentLifeCycle.INSTANCE.
        AgentLifeCycle.initEventController(new AgentDescriptorByScanArgsCreator(getArguments(), true), configurationInfo);

        // Registers this executor as a listener, so remote configuration changes reach
        // onConfigurationChanged.
        tryToApplyRemoteConfiguration();

        ComponentsInputHandler componentsInputHandler = new ComponentsInputHandler(
                getArguments().getComponentArguments(), false
        );
        ValidationResult componentsValidationResult = componentsInputHandler.processAndValidate();
        if (!componentsValidationResult.isValid()) {
            return handleInvalidResult(componentsValidationResult, INVALID_DEPS_INPUT_CANNOT_SCAN);
        }
        // Stores the parsed components on the arguments, which later steps read through
        // getArguments().
        getArguments().setIntegBuildDependencies(componentsInputHandler.getComponents());

        // Start is reported only after every check has passed; the earlier failures report through
        // notifyStartError instead.
        AgentLifeCycle.notifyStart(true);
        collectGitData();
        return scanFiles();
    }

    private void collectGitData() {
        gitController = GitController.createInstance(
                new ScmInputHandler(getArguments(), configurationInfo).createGitWorkConfiguration(),
                AgentLifeCycle.INSTANCE.getEventsController()
        );
        gitController.collectGitData();
    }

    /**
     * Prefixes the message to the validation errors and returns false, so execute can return the
     * result directly.
     */
    private boolean handleInvalidResult(ValidationResult invalidResult, String errorMsg) {
        String error = errorMsg + invalidResult.toStringErrors();
        CONSOLE_LOG.error(error);
        notifyStartError(error);
        return false;
    }

    public void notifyUnexpectedError(Exception e) {
        AgentLifeCycle.notifyException(ScanModeExecutor.class, "Unexpected error on scanning", e);
    }

    /**
     * Unlike the descriptor in execute, this one is built without the true flag; configurationInfo
     * may still be null when loading failed.
     */
    private void notifyStartError(String error) {
        AgentLifeCycle.notifyStartError(
                new AgentDescriptorByScanArgsCreator(getArguments()),
                configurationInfo, error
        );
    }

    /**
     * The workspace path is always normalized; the source path only when one is given, so an empty
     * source path is left unchanged.
     */
    protected void normalizePathArgs() {
        getArguments().setWorkspacePath(normalizePathArg(getArguments().getWorkspacePath(), "workspacepath"));

        if (StringUtils.isNotEmpty(getArguments().getSourcePath())) {
            getArguments().setSourcePath(normalizePathArg(getArguments().getSourcePath(), "sourcePath"));
        }
    }

    /**
     * Side effect: configurationInfo is assigned before SLScanSettings checks the arguments
     * against it.
     */
    protected boolean isValidConfiguration() {
        configurationInfo = loadConfiguration();
        return new SLScanSettings(getArguments(), configurationInfo).execute();
    }

    protected boolean scanFiles() {
        LOG.debug("Start scanning classes signatures ...");
        boolean scanResult;

        // For example, with sl.reportEmptyModule=true no files are read, but an empty
        // BuildScanData is still sent to the build-mapping service.
        if (!isScanDemanded()) {
            scanResult = sendBuildMappingToServer(configurationInfo, new BuildScanData());
            reportEndOfBuildForEmptyModule(scanResult);
        }
        else if (configurationInfo.isPartialBuildMapping()) {
            // The partial path hands both scanning and sending to ForkJoinScanner and sends no
            // end-of-build report from here.
            scanResult = new ForkJoinScanner(getArguments(), configurationInfo, gitController).execute();
        }
        else {
            FilesScanner scanner = new FilesScanner(getArguments(), configurationInfo);
            BuildScanData buildScanData = scanner.scan();


            // An empty result only skips the logging; it is still sent below.
            if (!buildScanData.isEmpty()) {
                LOG.info("Scanned classes signatures(size={}) in sources directory '{}'. (MORE IN DEBUG)",
                        buildScanData.getClassSignatures().size(),
                        buildScanData.getSourcesDirectory()
                );
                // The guard avoids building a compact string for each signature when debug is off.
                if (LOG.isDebugEnabled()) {
                    (buildScanData.getClassSignatures().values()).forEach(
                            classSignature -> LOG.debug(classSignature.toStringCompact())
                    );
                }
            }

            scanResult = sendBuildMappingToServer(configurationInfo, buildScanData);
            reportEndOfBuildForEmptyModule(scanResult);
        }

        return scanResult;
    }

    /**
     * A new proxy is created on each call and gets gitController, which is null if collectGitData
     * has not run.
     */
    protected boolean sendBuildMappingToServer(ScanConfigurationInfo configurationInfo, BuildScanData buildScanData) {
        BuildMappingServiceProxyHandler buildMappingProxy = new BuildMappingServiceProxyHandler(getArguments(), configurationInfo, gitController);
        return buildMappingProxy.sendBuildScanData(buildScanData);
    }

    /**
     * Returns the argument unchanged if it is already absolute, the resolved path if it is
     * relative, or null if the folder is missing; for example "out" resolving to an existing
     * "/ws/out" returns "/ws/out".
     */
    protected String normalizePathArg(String pathArg, String argName)  {
        String absolutePathArg = FileAndFolderUtils.resolveAbsolutePath(pathArg);
        if (!FileAndFolderUtils.isFolderExists(absolutePathArg)) {
            CONSOLE_LOG.info("Invalid '{}' '{}' was provided: directory '{}' does not exist; build files scanning cannot be done",
                    argName, pathArg, absolutePathArg
            );
            return null;
        }

        // Plain string equality: an input that is already absolute comes back exactly as given.
        if (pathArg.equals(absolutePathArg)) {
            LOG.info("Using the original '{}':'{}'", argName, pathArg);
            return pathArg;
        }

        LOG.info("The relative '{}':'{}' was replaced by the absolute path:'{}'",
                argName, pathArg, absolutePathArg
        );
        return absolutePathArg;
    }

    protected ScanConfigurationInfo loadConfiguration() {
        // Configuration is loaded only when the token data is valid or a customer id is given;
        // otherwise a console message is printed and null is returned.
        if (!getTokenData().isValid() && StringUtils.isNullOrEmpty(getArguments().getCustomerId())) {
            CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, "Invalid configuration. Missing 'token' or 'tokenFile'. " +
                    "Please use one of them. If you are missing this information, please contact support@agent-vendor.example");
        } else {
            ScanConfigurationManager confManager = new ScanConfigurationManager(getArguments());
            return confManager.getOrLoadConfiguration();
        }

        return null;
    }

    private void tryToApplyRemoteConfiguration() {
        RemoteConfigurationHandler<ScanConfigurationInfo> configurationHandler = new RemoteConfigurationHandler<>(configurationInfo);
        configurationHandler.addListener(this);
        configurationHandler.execute();
    }

    /**
     * Runs only when the module name is null or empty; the event status carries the scan result
     * together with 0L and null.
     */
    protected void reportEndOfBuildForEmptyModule(boolean scanResult) {
        if (StringUtils.isNullOrEmpty(getArguments().getModuleName())) {
            LOG.info("Module name is empty, sending end-of-build ...");
            AgentLifeCycle.notifyBuildEnd(
                    new EndBuildEventRequest(
                            getTokenData().getCustomerId(), getArguments().getAppname(), getArguments().getBuild(), getArguments().getBranch(),
                            new EndBuildEventRequest.EventStatus(
                                    scanResult, 0L, null
                            )
                    )
            );
        }
    }

    /**
     * Returns false when the sl.reportEmptyModule system property is true or when component input
     * is given by file or by values.
     */
    private boolean isScanDemanded() {
        // nothing to scan in an empty output folder
        // nothing to scan in integrative build because it doesn't provide any class rather dependencies
        if (isReportEmptyModulePropertyTrue() || isIntegrativeBuild()) {
            String msg = "Empty module or integrative build - scanning will not be done";
            CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, msg);
            LOG.warn(msg);
            return false;
        }

        return true;
    }

    @Deprecated
    private boolean isReportEmptyModulePropertyTrue() {
        // Builds the same key as REPORT_EMPTY_MODULE_PROPERTY.
        return SystemPropertiesHelper.getBoolProperty("sl." + "reportEmptyModule");
    }

    private boolean isIntegrativeBuild() {
        // Component input of either kind, file or values, marks the build as integrative.
        return (getArguments().getComponentArguments().hasFileInput() || getArguments().getComponentArguments().hasValuesInput());
    }

    @Override
    public void onConfigurationChanged(ScanConfigurationInfo configuration) {
        MethodHashingStringNotifier.onConfigurationChanged();
    }
}
