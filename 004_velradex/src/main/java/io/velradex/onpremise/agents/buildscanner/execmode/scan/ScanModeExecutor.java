/*
 * Runs the scan mode of the build scanner. It normalizes the path arguments, loads and validates
 * configuration, starts the agent event controller and applies remote configuration. It then
 * validates component input, reports start, collects git data, and finally scans class signatures
 * and sends them to the build mapping service. The fields configurationInfo and gitController are
 * filled during execute and read by later steps, so the step order matters. The executor also
 * listens for remote configuration changes and forwards them to MethodHashingStringNotifier, and
 * subclasses can replace the validation and scanning steps.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildMappingServiceProxyHandler;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.SLScanSettings;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationManager;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScmInputHandler;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodHashingStringNotifier;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;

public class ScanModeExecutor extends ModeExecutor<ScanModeArguments> implements ConfigurationListener<ScanConfigurationInfo> {

    private static final String FAILURE = "Failure.";
    private static Logger LOG = LogFactory.getLogger(ScanModeExecutor.class);

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String INVALID_CONFIG_CANNOT_SCAN = "Cannot scan files due to invalid configuration";

    private static final String INVALID_DEPS_INPUT_CANNOT_SCAN =
            "Cannot scan integration build due to invalid depencdencies input, ";

    @Deprecated
    public static final String REPORT_EMPTY_MODULE_PROPERTY = "sl.reportEmptyModule";

    /**
     * Set by isValidConfiguration from loadConfiguration. It stays null when loading is skipped,
     * and SLScanSettings.execute then fails at once.
     */
    @Getter
    private ScanConfigurationInfo configurationInfo;

    /**
     * Created in collectGitData and null before it. sendBuildMappingToServer hands it to the
     * mapping proxy, so git data must be collected before any mapping is sent.
     */
    private GitController gitController;

    public ScanModeExecutor(ScanModeArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        // Runs before validation so later steps see absolute paths. A path whose directory does
        // not exist is replaced by null.
        normalizePathArgs();
        //  first of all load the configuration
        if (!isValidConfiguration()) {
            // the method have reported the problem
            notifyStartError(INVALID_CONFIG_CANNOT_SCAN);
            CONSOLE_LOG.status(FAILURE);
            return false;
        }

        // Runs only after configuration is valid, because the event controller is built from
        // configurationInfo.
        AgentLifeCycle.initEventController(new AgentDescriptorByScanArgsCreator(getArguments(), true), configurationInfo);

        // Registers this executor as a listener before the remote handler runs, so
        // onConfigurationChanged can fire during execute.
        tryToApplyRemoteConfiguration();

        ComponentsInputHandler componentsInputHandler = new ComponentsInputHandler(
                getArguments().getComponentArguments(), false);
        ValidationResult componentsValidationResult = componentsInputHandler.processAndValidate();
        if (!componentsValidationResult.isValid()) {
            // Start errors are reported here, before notifyStart, so an invalid component input
            // never produces a start event.
            return handleInvalidResult(componentsValidationResult, INVALID_DEPS_INPUT_CANNOT_SCAN);
        }
        // The parsed components are stored on the arguments for the later scan and mapping steps.
        getArguments().setIntegBuildDependencies(componentsInputHandler.getComponents());

        //  here everything is valid, so report start immediately, Start errors are reported before.
        AgentLifeCycle.notifyStart(true);

        //	collect the git data.
        collectGitData();

        //	scan the files
        return scanFiles();
    }

    /**
     * Uses the events controller of AgentLifeCycle, so it must run after initEventController in
     * execute.
     */
    private void collectGitData()
    {
        // read the git input
        gitController = GitController.createInstance(new ScmInputHandler(getArguments(), configurationInfo).createGitWorkConfiguration(), AgentLifeCycle.INSTANCE.getEventsController());

        //	read the git data
        gitController.collectGitData();
    }

    /**
     * Always returns false, so callers can return its result directly. For example, the message
     * becomes the fixed prefix followed by the validation errors, and it is printed and sent as a
     * start error.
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
     * configurationInfo may still be null here when configuration loading failed.
     */
    private void notifyStartError(String error) {
        //  sending event to BE that has not been started
        AgentLifeCycle.notifyStartError(new AgentDescriptorByScanArgsCreator(getArguments()), configurationInfo, error);
    }

    /**
     * The workspace path is always normalized. The source path is normalized only when it is
     * non-empty, so an empty source path is left as it was.
     */
    private void normalizePathArgs() {
        getArguments().setWorkspacePath(normalizePathArg(getArguments().getWorkspacePath(), "workspacepath"));

        if (StringUtils.isNotEmpty(getArguments().getSourcePath())) {
            getArguments().setSourcePath(normalizePathArg(getArguments().getSourcePath(), "sourcePath"));
        }
    }

    /**
     * Has the side effect of setting configurationInfo; the rest of execute depends on that field.
     */
    protected boolean isValidConfiguration() {
        configurationInfo = loadConfiguration();
        return new SLScanSettings(getArguments(), configurationInfo).execute();
    }

    /**
     * @return true if scanned and notified to server
     */
    protected boolean scanFiles() {
        LOG.debug("Start scanning classes signatures ...");
        BuildScanData buildScanData = null;
        // When scanning is not wanted, an empty BuildScanData is still passed to the mapping
        // service, so the server receives a result either way.
        if (!isScanDemanded()) {
            buildScanData = new BuildScanData();
        } else {
            FilesScanner scanner = new FilesScanner(getArguments(), configurationInfo);
            buildScanData = scanner.scan();
            if (!buildScanData.isEmpty()) {
                LOG.info("Scanned classes signatures(size={}) in sources directory '{}':\n{}", buildScanData.getClassSignatures().size(),
                        buildScanData.getSourcesDirectory(),
                        ToStringFormatter.toStringCompact(buildScanData.getClassSignatures()));
            }
        }
        // scanResult is false when the data is null or sending fails.
        boolean scanResult = (buildScanData != null) && sendBuildMappingToServer(configurationInfo, buildScanData);
        // Called whatever the scan outcome; the result is passed on as the end-of-build status.
        reportEndOfBuildForEmptyModule(scanResult);

        return scanResult;
    }

    protected boolean sendBuildMappingToServer(ScanConfigurationInfo configurationInfo, BuildScanData buildScanData) {
        BuildMappingServiceProxyHandler buildMappingProxy = new BuildMappingServiceProxyHandler(getArguments(), configurationInfo, gitController);
        return buildMappingProxy.sendBuildScanData(buildScanData);
    }


    /**
     * Resolve path args. If the absolute path exist substitute the relative to an absolute path.
     * Otherwise - return null.
     */
    protected String normalizePathArg(String pathArg, String argName) {

        // Example: "build" resolving to an existing "/work/build" is replaced and logged as
        // relative. An already absolute existing path equals its resolution and is returned
        // unchanged. A missing directory yields null.
        String absolutePathArg = FileAndFolderUtils.resolveAbsolutePath(pathArg);

        if (!FileAndFolderUtils.isFolderExists(absolutePathArg)) {
            CONSOLE_LOG.info("Invalid '{}' '{}' was provided: directory '{}' does not exist; build files scanning cannot be done", argName, pathArg, absolutePathArg);
            return null;
        }

        if (pathArg.equals(absolutePathArg)) {
            LOG.info("Using the original '{}':'{}'", argName, pathArg);
            return pathArg;
        }

        LOG.info("The relative '{}':'{}' was replaced by the absolute path:'{}'", argName, pathArg, absolutePathArg);
        return absolutePathArg;
    }

    protected ScanConfigurationInfo loadConfiguration() {
        // If the token is invalid, no reason of trying to load the configuration.
        if (!getTokenData().isValid() && StringUtils.isNullOrEmpty(getArguments().getCustomerId())) {
            CONSOLE_LOG.println("Invalid configuration. Missing 'token' or 'tokenFile'. Please use one of them. "
                    + "If you are missing this information, please contact support@agent-vendor.example");
            return null;
        }

        ScanConfigurationManager confManager = new ScanConfigurationManager(getArguments());
        return confManager.getOrLoadConfiguration();
    }

    protected void tryToApplyRemoteConfiguration() {
        RemoteConfigurationHandler<ScanConfigurationInfo> configurationHandler = new RemoteConfigurationHandler<>(configurationInfo);
        configurationHandler.addListener(this);
        configurationHandler.execute();
    }

    /**
     * Sends end-of-build only when no module name was given. The event status carries the scan
     * result and a zero value.
     */
    protected void reportEndOfBuildForEmptyModule(boolean scanResult) {
        //	when the module name is not set an “End of build” scenario is used.
        if (StringUtils.isNullOrEmpty(getArguments().getModuleName())) {
            LOG.info("Module name is empty, sending end-of-build ...");
            AgentLifeCycle.notifyBuildEnd(new EndBuildEventRequest(getTokenData().getCustomerId(), getArguments().getAppname(), getArguments().getBuild(),
                    getArguments().getBranch(), new EndBuildEventRequest.EventStatus(scanResult, 0L, null)));
        }
    }

    /**
     * Scanning happens only when the deprecated empty-module property is not true and the build is
     * not integrative. If either holds, a warning is printed and logged.
     */
    private boolean isScanDemanded() {
        if (!isReportEmptyModulePropertyTrue() && !isIntegrativeBuild()) {
            return true;
        }
        String msg = "Empty module or integrative build - scanning will not be done";
        CONSOLE_LOG.println(msg);
        LOG.warn(msg);
        return false;
    }

    @Deprecated
    private boolean isReportEmptyModulePropertyTrue() {
        return SystemPropertiesHelper.getBoolProperty(REPORT_EMPTY_MODULE_PROPERTY);
    }

    private boolean isIntegrativeBuild() {
        // A build counts as integrative when the component arguments have either file input or
        // values input.
        return getArguments().getComponentArguments().hasFileInput() || getArguments().getComponentArguments().hasValuesInput();
    }

    @Override
    public void onConfigurationChanged(ScanConfigurationInfo configuration) {
        // The new configuration argument is ignored; only the notifier is told that something
        // changed.
        MethodHashingStringNotifier.onConfigurationChanged();
    }

}
