/*
 * Loads, merges and validates the test listener configuration, then keeps it refreshed from the
 * server. getOrLoadConfiguration runs a fixed sequence: the JSON file plus system properties, then
 * build-session data from plugin settings or the server, then a blocking remote fetch through
 * remoteConfigurationHandler. prepareConfiguration adds validation on top and disables the agent
 * on errors. Loading from file can replace both configurationData and remoteConfigurationHandler,
 * so listeners and startRemoteConfigHandler must run after loading to reach the handler in use.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationPrinter;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultTempFilesHandler;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfigurationFileReader;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.BuildSessionSettings;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.testlistener.main.AgentDescriptorByConfigCreator;
import lombok.Getter;
import lombok.Setter;

public class ConfigurationManager {

    public static final String DEFAULT_CONFIG_FILE_NAME = "velradex-configuration.json";
    private static Logger LOG = LogFactory.getLogger(ConfigurationManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * 1000 * 60 * 7 = 420000 milliseconds, used as the repeat interval of the remote configuration
     * watchdog.
     */
    private static int interval = 1000 * 60 * 7; // 7 minutes
    private String configFileName;
    private Watchdog watchdog;
    @Getter
    @Setter
    private RemoteConfigurationHandler<TestListenerConfiguration> remoteConfigurationHandler;
    @Getter
    @Setter
    private ConfigurationServiceProxy<TestListenerConfiguration> configurationServiceProxy;
    @Getter
    @Setter
    private BuildSessionServiceProxy buildSessionIdProxy;
    @Getter
    private TestListenerConfiguration configurationData;

    @Getter
    private AgentDescriptorByConfigCreator descriptorCreator;

    public ConfigurationManager() {
        // The sl.config.file system property overrides the file name; a null or empty value falls
        // back to velradex-configuration.json.
        String slConfigFile = System.getProperty("sl.config.file");
        if (StringUtils.isNotEmpty(slConfigFile)) {
            this.configFileName = slConfigFile;
        } else {
            this.configFileName = DEFAULT_CONFIG_FILE_NAME;
        }


        this.configurationData = new TestListenerConfiguration();
        // The handler is built on this initial object; tryLoadConfigurationFromFile rebuilds it
        // when it replaces configurationData with a different instance.
        this.remoteConfigurationHandler = new RemoteConfigurationHandler<>(this.configurationData);
    }

    /**
     * Starts async task to periodically fetch configuration from remote source.
     */
    public void startRemoteConfigHandler() {
        // The watchdog is created once and reused; each call adds whichever
        // remoteConfigurationHandler is current at that moment as a work handler, then starts it.
        if (this.watchdog == null) {
            this.watchdog = WatchDogFactory.createRepeatedWatchdog(getInterval(), "cfg");
        }
        this.watchdog.addOnDoWorkHandler(this.remoteConfigurationHandler);
        this.watchdog.start();
    }

    public void shutDown() {
        // Precondition: startRemoteConfigHandler must have run, because watchdog is only created
        // there and is null before that.
        this.watchdog.stop();
    }

    /**
     * Blocking. Requests remote configuration from server before starting main flow
     */
    public TestListenerConfiguration prepareConfiguration() {
        getOrLoadConfiguration();
        DefaultTempFilesHandler.deleteTempFiles();

        // Validation runs on the fully merged configuration, after file, system property,
        // build-session and remote values have been applied.
        ValidationResult validationResult = ConfigurationValidator.validate(configurationData);
        validationResult.logWarnings(CONSOLE_LOG, "Warning. Invalid configuration: ");
        // Warnings are logged in every case, and only errors disable the agent; the same
        // configurationData object is still returned, with enabled set to false.
        if (!validationResult.isValid()) {
            configurationData.setEnabled(false);
            validationResult.logErrors(CONSOLE_LOG, "Error. Invalid configuration: ");
            CONSOLE_LOG.info("Invalid configuration. Agent disabled, Please fix the above error(s).");
            AgentLifeCycle.notifyInvalidConfigurationAgentDisabledErrorEvent(validationResult.getErrors());
        }

        return configurationData;
    }

    public TestListenerConfiguration getOrLoadConfiguration() {
        // Order matters: local values supply the token, server and buildSessionId that
        // initBuildSessionData uses, and the descriptor built in tryLoadRemoteConfiguration reads
        // the merged result.
        tryGetLocalConfiguration();
        initBuildSessionData();

        tryLoadRemoteConfiguration();

        // configure logback
        LogbackConfigurator.tryConfigureForSendLogsOnShutdown();
        // Log shipping is set up after the remote fetch so it sees customerId, appName and labId
        // as they stand after merging.
        LogbackConfigurator.initSendLogsOnTimer(configurationData, configurationData.getCustomerId(), configurationData.getAppName(), configurationData.getLabId());

        ConfigurationPrinter.printConfiguration(configurationData, "Current");
        return configurationData;
    }

    public static int getInterval() {
        return interval;
    }

    /**
     * Add listeners to be notified when remote configuration changes.
     */
    public void addListeners(ConfigurationListener<TestListenerConfiguration>... listeners) {
        for (ConfigurationListener<TestListenerConfiguration> ls : listeners) {
            this.remoteConfigurationHandler.addListener(ls);
        }
    }

    /**
     * Add listeners to be notified when remote configuration changes.
     */
    public void addListener(ConfigurationListener<TestListenerConfiguration> l) {
        this.remoteConfigurationHandler.addListener(l);
    }

    public BuildSessionData getBuildSessionData() {
        // Built from the build-session settings on each call, so it reflects any data applied from
        // the server.
        return configurationData.getBuildSessionSettings().asBuildSessionData();
    }

    protected TestListenerConfiguration tryLoadConfigurationFromFile() {

        // The anonymous handler forwards read errors to AgentLifeCycle.notifyException instead of
        // throwing them here.
        TestListenerConfiguration loadedConfiguration = SLAgentConfigurationFileReader.loadConfigurationFromFile(configFileName, TestListenerConfiguration.class, new SLAgentConfigurationFileReader.ExceptionToCockpitHandler() {
            @Override
            public void execute(String errMsg, Exception e) {
                AgentLifeCycle.notifyException(ConfigurationManager.class, errMsg, e);
            }
        });
        // When the file yields nothing, the existing configurationData and its handler are kept;
        // otherwise both are replaced so the handler tracks the loaded object.
        if (loadedConfiguration != null) {
            this.configurationData = loadedConfiguration;
            this.remoteConfigurationHandler = new RemoteConfigurationHandler<>(this.configurationData);
        }
        return configurationData;
    }

    /**
     * Block until first configuration is loaded.
     */
    protected TestListenerConfiguration tryLoadRemoteConfiguration() {
        // The descriptor and the lifecycle event controller are built from the locally merged
        // configuration before the remote handler executes on the calling thread.
        descriptorCreator = new AgentDescriptorByConfigCreator(configurationData);
        AgentLifeCycle.initEventController(descriptorCreator, configurationData);
        this.remoteConfigurationHandler.execute();
        return configurationData;
    }

    protected TestListenerConfiguration tryGetLocalConfiguration() {
        tryLoadConfigurationFromFile();
        // System properties are read into the object loaded from file, and labId and test stage
        // are then resolved from the combined values.
        ConfigSysPropertiesReader.read(configurationData);
        configurationData.setLabId(ConfigValuesResolver.resolveLabId(configurationData));
        LOG.debug("setting sl-metadata labId {}", configurationData.getLabId());
        // The resolved labId is published to AgentIdentificationDataHolder, and the debug line
        // above logs the same value.
        AgentIdentificationDataHolder.setLabId(configurationData.getLabId());
        configurationData.setTestStage(ConfigValuesResolver.resolveTestStage(configurationData));
        return this.configurationData;
    }

    protected void initBuildSessionData() {
        // There are three cases. A plugin run with settings already configured keeps those
        // settings. Otherwise a non-empty buildSessionId triggers a server fetch. Otherwise
        // nothing is fetched. In every case the app, branch, build and session values of the
        // settings are published below.
        if (configurationData.isExecutedByPlugin() && configurationData.isBuildSessionSettingsConfigured()) {
            // called from the plugin, we shall use the data that was sent to us from the plugin
            LOG.info("using build-session settings from sys.properties");
        } else if (StringUtils.isNotEmpty(configurationData.getBuildSessionId())) {
            LOG.debug("setting sl-metadata buildSessionId: '{}'", configurationData.getBuildSessionId());
            AgentIdentificationDataHolder.setBuildSessionId(configurationData.getBuildSessionId());

            getBuildSessionDataFromServer();
        }
        BuildSessionSettings buildSessionSettings = configurationData.getBuildSessionSettings();
        LOG.debug("setting sl-metadata buildSessionData: '{}' '{}' '{}' '{}'", buildSessionSettings.getAppName(), buildSessionSettings.getBranchName(), buildSessionSettings.getBuildName(), buildSessionSettings.getBuildSessionId());
        AgentIdentificationDataHolder.setBuildSessionData(
                buildSessionSettings.getAppName(),
                buildSessionSettings.getBranchName(),
                buildSessionSettings.getBuildName(),
                buildSessionSettings.getBuildSessionId());
    }

    protected void getBuildSessionDataFromServer() {
        // The proxy is created lazily from the token, server and proxy settings, unless one was
        // supplied through the setter first.
        if (buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        }
        BuildSessionData buildSessionData = this.buildSessionIdProxy.getBuildSessionData(configurationData.getBuildSessionId());
        // The fetched data is applied onto the existing settings object, which
        // initBuildSessionData then reads when it publishes.
        configurationData.getBuildSessionSettings().applyBuildSessionData(buildSessionData);
    }

}
