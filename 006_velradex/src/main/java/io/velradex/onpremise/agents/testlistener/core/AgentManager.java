/*
 * Runs the test-listener agent as one process-wide instance. The first call to
 * getInstance(configurationManager) builds it through AgentManagerFactory, then registers a
 * shutdown hook and, if a feature flag allows, a global uncaught-exception handler. start() then
 * launches the test execution controller, the remote configuration handler, the footprints
 * controller and the participant notifiers, in that order. The constructor chooses a footprints
 * controller by the runtime type of the coverage manager, and it subscribes itself, that
 * controller and the events manager to configuration changes. endExecution() flushes events and
 * footprint collection, and the teardown part of shutdown() runs at most once, whether it is
 * reached from the hook or called directly.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.aws.lambda.AwsLambdaHelper;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.instrument.utils.DebugClassDumper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.cockpit.Junit4RunnerDetectedAggregator;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerAggregator;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerEvent;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders.AnonymousFootprintsControllerProvider;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders.ColoredFootprintsControllerProvider;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders.FootprintsControllerProvider;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders.LightAnonymousFootprintsControllerProvider;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerV2Factory;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.SeleniumWeavingHelper;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.tests.IgnoredTestsDictionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;
import lombok.Getter;
import lombok.Setter;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgentManager implements ConfigurationListener<TestListenerConfiguration>{

    private static Logger LOG = LogFactory.getLogger(AgentManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * This flag is static, so the this.enabled writes in the constructor and in
     * onConfigurationChanged set the class-wide value that isEnabled() returns to every caller.
     */
    private static boolean enabled = false;
    private static AgentManager agentInstance = null;
    /**
     * start() switches this to TEST_COVERAGE_ONLY when it detects an AWS Lambda configuration, and
     * isTestRunnerEnabled() reads it.
     */
    private TestListenerMode testListenerMode = TestListenerMode.TEST_RUNNER_AND_COVERAGE;
    /**
     * Guards shutdown(): getAndSet lets exactly one caller pass, and disableShutdownForTests()
     * sets it ahead of time so the teardown is skipped.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();

    private ConfigurationManager configurationManager;

    @Getter
    private final FootprintsControllerApi<TestListenerConfiguration> footprintsController;

    private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;

    private LogFilesManager logFilesManager;
    @Getter
    private ICodeCoverageManager codeCoverageManager;
    @Getter
    @Setter
    private TestListenerConfiguration configurationData;

    @Setter
    private TestExecutionController testExecutionController;


    private TimeClockServiceHandler timeClockServiceProxy;
    private TimeClockDispatcher timeClockDispatcher;

    private final CodeCoverageContextFactory codeCoverageContextFactory;

    @Getter
    private final IgnoredTestsDictionary ignoredTestsDictionary;

    /**
     * Because this method is synchronized, racing first calls build only one instance and run
     * init() only once. Later calls return the existing instance and ignore their argument.
     */
    public static synchronized AgentManager getInstance(ConfigurationManager configurationManager) {
        if (agentInstance == null) {
            agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);

            // Must run it only on startup, all subsequent calls should be done via start()!
            agentInstance.init();

        }
        return agentInstance;
    }

    /**
     * Throws until the other overload, or setInstanceForTestsOnly, has stored an instance.
     */
    public static synchronized AgentManager getInstance() throws IllegalStateException{
        if (agentInstance == null) {
            throw new IllegalStateException("Agent manager is not initialized.");
        }
        return agentInstance;
    }


    public AgentManager(ICodeCoverageManager codeCoverageManager,
                        TestIdTracker testIdTracker,
                        EventsManager eventsManager,
                        ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
                        LogFilesManager logFilesManager,
                        ConfigurationManager configurationManager,
                        OtelExclusionsManager otelExclusionsManager,
                        CodeCoverageContextFactory codeCoverageContextFactory,
                        AgentInternalEventsNotifier agentInternalEventsNotifier){


        AgentEventsController agentEventsController = AgentLifeCycle.INSTANCE.getEventsController();

        // The configuration snapshot is read first, because the test execution controller, the
        // time clock handler and the footprints controller are all built from it.
        this.configurationData              = configurationManager.getConfigurationData();

        this.codeCoverageManager            = codeCoverageManager;
        this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
        this.logFilesManager = logFilesManager;
        this.enabled = this.configurationData.isEnabled();
        this.configurationManager = configurationManager;

        this.testExecutionController = new TestExecutionController(eventsManager, testIdTracker, this.configurationData);

        this.timeClockServiceProxy = new TimeClockServiceHandler(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        // The dispatcher is obtained per agent id. It is shared with IgnoredTestsDictionary and
        // with the V2 footprints controller, and shutdown() uses it to timestamp the ignored-tests
        // event.
        this.timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), timeClockServiceProxy);

        this.ignoredTestsDictionary = new IgnoredTestsDictionary(timeClockDispatcher);
        this.codeCoverageContextFactory = codeCoverageContextFactory;

        // Dispatch depends on the coverage manager's runtime type. A classic CodeCoverageManager
        // gets a provider picked by getFootprintsControllerProvider. An NgV1 manager goes through
        // the V2 factory, which also receives the time clock, the events controller and the OTel
        // exclusions.
        if (codeCoverageManager instanceof CodeCoverageManager) {
            this.footprintsController = getFootprintsControllerProvider(configurationData, testIdTracker).
                    create((CodeCoverageManager)codeCoverageManager, configurationData, agentInternalEventsNotifier);
        } else if (codeCoverageManager instanceof ICodeCoverageManagerNgV1) {
            this.footprintsController = FootprintsControllerV2Factory.createFootprintsController(configurationData, (ICodeCoverageManagerNgV1) codeCoverageManager, testIdTracker,
                    this.timeClockDispatcher, agentEventsController, otelExclusionsManager, agentInternalEventsNotifier);
        } else {
            this.footprintsController = null;
        }

        // This registration comes after footprintsController is assigned, so the listener set
        // receives whichever controller was chosen, including null.
        configurationManager.addListeners(this, footprintsController, eventsManager);

        // Pushes the debug settings into the global FootprintsDebug config. onConfigurationChanged
        // repeats this so the settings follow updates.
        FootprintsDebug.CONFIG.setFootprintsDebugSettings(this.configurationData.getFootprintsDebugSettings());

        SeleniumWeavingHelper.setAgentInternalEventsNotifier(agentInternalEventsNotifier);
        // Each construction registers a fresh pair of aggregators with the lifecycle.
        AgentLifeCycle.registerAgentEventAggregator(new Junit4RunnerDetectedAggregator());
        AgentLifeCycle.registerAgentEventAggregator(new TestsIgnoredByCustomerAggregator());

    }

    /**
     * Call this only after getInstance(configurationManager) has built the instance. It does not
     * re-run init(), so the hook and the exception handler are not added twice.
     */
    public void start(){

        // The Lambda check runs before any component starts, so the mode is already final when the
        // controllers begin work.
        if (AwsLambdaHelper.isAwsLambdaFunctionConfigurationDetected()) {
            LOG.info("AWSLambda configuration detected: setting TestListenerMode.TEST_COVERAGE_ONLY");
            this.testListenerMode = TestListenerMode.TEST_COVERAGE_ONLY;
        }

        testExecutionController.start();
        configurationManager.startRemoteConfigHandler();
        footprintsController.start();
        testParticipantsNotifiersManager.start();

        LOG.info("Agent started");
    }

    private void init(){
        LOG.info("Initializing...");
        // The hook thread calls shutdown(), so process exit triggers the same teardown as an
        // explicit call.
        Runtime.getRuntime().addShutdownHook(createShutdownHook());
        trySetGeneralExceptionHandler();
        LOG.info("Initialization done");
    }

    /**
     * This static accessor, like getTestSelectionStatus(), goes through getInstance() and so
     * throws IllegalStateException before initialization.
     */
    public static TestExecutionController getTestExecutionController() {
        return getInstance().testExecutionController;
    }

    public static TestSelectionStatus getTestSelectionStatus() {
        return getInstance().testExecutionController.getTestSelectionStatus();
    }

    public String getCurrentTestIdentifier() {
        return testExecutionController.getCurrentTestIdentifier();
    }

    public TIAManager getTiaManager() {
        return testExecutionController.getTiaManager();
    }

    /**
     * Sends the queued test events first and then ends footprint collection. It does not set
     * isShutdown, so shutdown() can still run afterwards.
     */
    public void endExecution(){
        testExecutionController.sendAllEvents();
        footprintsController.endFootprintsCollection();

    }

    public void shutdown(){
        try {
            // Set before the guard, so even the skip message below is logged under the thread
            // context that the log manager establishes.
            LogFactory.getLogManager().setThreadContext();


            // getAndSet makes check and set one atomic step: the first caller reads false and
            // proceeds, and any later caller reads true and returns. Even then, the finally block
            // still stops Logback.
            boolean isAlreadyShutdown = isShutdown.getAndSet(true);
            if (isAlreadyShutdown) {
                LOG.info("Shutdown was already done, skip shutdown() hook");
                return;
            }

            // The ignored-tests summary is published before any component is shut down, stamped
            // with the dispatcher's current clock.
            AgentLifeCycle.notifyEvent(new TestsIgnoredByCustomerEvent(ignoredTestsDictionary.getAllTestsIgnoredByCustomer(), timeClockDispatcher.getTimeClock()));

            LOG.info("AgentManager.shutdown - Starting shutdown sequence.");

            InstrumentationMonitor.INSTANCE.notifySummary();

            // Teardown order is footprints, then configuration, then test execution, then sending
            // log files, and finally the lifecycle shutdown notice.
            footprintsController.shutDown();

            if(configurationManager != null) {
                configurationManager.shutDown();
            }

            testExecutionController.shutDown();
            logFilesManager.sendLogsOnShutdown();
            AgentLifeCycle.notifyShutdown();

            // Set the system property sl.debug.stackTraceOnShutdown to true to log every thread's
            // stack at this point.
            boolean stackTraceOnShutdown = SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown");
            if (stackTraceOnShutdown) {
                StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
            }
            DebugClassDumper.sendBlobsOnShutDown(configurationData.getBuildSessionId(),
                    configurationData.getToken(),configurationData.getServer(),configurationData.getProxy());

            CONSOLE_LOG.status("Done.");
        } catch (Exception e) {
            LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
        } finally {
            // Runs on every call to shutdown(), including a skipped duplicate and a failed
            // teardown.
            LogbackLogManager.stop();
        }
    }

    /**
     * An anonymous Thread subclass that renames itself to ShutdownHook so that its log lines can
     * be identified.
     */
    private Thread createShutdownHook(){
        Thread shutdownHook = new Thread(){
            public void run(){
                Thread.currentThread().setName("ShutdownHook");
                shutdown();
            }
        };
        return shutdownHook;
    }

    private void trySetGeneralExceptionHandler() {
        FeaturesData featuresData = configurationData.getFeaturesData();
        // Installs the handler only when the feature flag is set. It chains whatever default
        // handler existed before, even if that was null.
        if (featuresData.getAddDefaultExceptionHandler()){
            Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
        }
    }

    private UncaughtExceptionHandler createGlobalErrorHandler(UncaughtExceptionHandler previousExceptionHandler){
        UncaughtExceptionHandler globalErrorHandler = new UncaughtExceptionHandler(){

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Logs first, then delegates to the previous handler, then records the error in
                // ErrorsManager. If the previous handler throws, the recording step is not
                // reached.
                LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId() +
                        ", Thread Name:" + t.getName() + ", Error:", e);

                if(previousExceptionHandler != null) {
                    previousExceptionHandler.uncaughtException(t,e);
                }

                ErrorsManager.getInstance().setLastErrorAsString(e);

            }

        };
        return globalErrorHandler;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AgentManager.enabled = enabled;
    }

    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");
        // Read before configurationData is overwritten, because this old value is what the new one
        // is compared against.
        boolean withFootprintsBefore = configurationData.isSendFootprints();

        this.configurationData = configuration;
        this.enabled = configurationData.isEnabled();
        FootprintsDebug.CONFIG.setFootprintsDebugSettings(this.configurationData.getFootprintsDebugSettings());

        // An event fires only on a real change. For example, true→false sends AGENT_MUTED,
        // false→true sends AGENT_UNMUTED, and true→true sends nothing.
        if(withFootprintsBefore != configurationData.isSendFootprints()){
            AgentEventCode eventCode = withFootprintsBefore ? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED;
            AgentLifeCycle.notifyEvent(eventCode);
        }

        // Once configuration changed, let's see if the log files configuration should be updated
        LogbackConfigurator.refreshSendLogsOnTimer();
    }

    public void disableShutdownForTests() {
        this.isShutdown.set(true);
    }

    /**
     * Replaces the singleton directly without calling init(), so no shutdown hook or exception
     * handler is added.
     */
    public static void setInstanceForTestsOnly(AgentManager instance) {
        agentInstance = instance;
    }

    /**
     * The checks are applied in order. If sl.collectorUrl is set to any value, the light anonymous
     * provider wins even when execution is anonymous. Otherwise, anonymous execution selects the
     * anonymous provider, and every other case gets the colored provider, which is the only one
     * given the test id tracker.
     */
    protected FootprintsControllerProvider<?, TestListenerConfiguration> getFootprintsControllerProvider(TestListenerConfiguration configuration, TestIdTracker testIdTracker) {
        FootprintsControllerProvider<?, TestListenerConfiguration> provider;
        if (SystemPropertiesHelper.getStrPropertyIfExists("sl.collectorUrl") != null) {
            provider = new LightAnonymousFootprintsControllerProvider<TestListenerConfiguration>();
        } else if (configuration.isAnonymousExecution()) {
            provider = new AnonymousFootprintsControllerProvider<TestListenerConfiguration>();
        } else{
            provider = new ColoredFootprintsControllerProvider<TestListenerConfiguration>(testIdTracker);
        }
        return provider;
    }

    public CodeCoverageContextFactory getCodeCoverageContextFactory() {
        return codeCoverageContextFactory;
    }

    public boolean isTestRunnerEnabled() {
        // True unless start() detected an AWS Lambda configuration.
        return testListenerMode != TestListenerMode.TEST_COVERAGE_ONLY;
    }
}
