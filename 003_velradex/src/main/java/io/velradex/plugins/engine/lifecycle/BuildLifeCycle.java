/*
 * Holds the state shared by one whole build as a single enum instance: the exec data plus an
 * events controller, an execution-id handler and a test-events controller, all built around that
 * same exec data. Plugin goals call the static methods, most of them synchronized, which delegate
 * to the instance. The logger must be supplied through initLogger before notifyStart, which starts
 * the agent and test events once. startTestStageExecutionForTstListener opens execution ids.
 * notifyBuildEnd stops everything, reports the build end when a scan took place, and for Gradle
 * rebuilds all state from scratch.
 */
package io.velradex.plugins.engine.lifecycle;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.onpremise.agentevents.engine.TestExecutionInfo;
import io.velradex.onpremise.agentevents.events.testevents.TestEvent;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.lifecycle.events.PluginAgentEventsController;
import io.velradex.plugins.engine.lifecycle.events.TestEventsController;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

/**
 * This class is respnsible on the full build/test cycle (including all modules).
 * For example, some params can be global to the whole build. Those param can be used and
 * manipulated by all executed modules.
 *
 */
public enum BuildLifeCycle {
    INSTANCE;

    /**
     * Volatile so that unsynchronized readers such as getExecData see the object installed by the
     * latest init.
     */
    private volatile PluginExecData execData;
    private volatile boolean loggerInitilized = false;
    private volatile boolean started = false;

    @Getter
    @Setter
    private PluginAgentEventsController eventsController;

    @Getter
    @Setter
    private ExecutionIdHandler testExecutionIdHandler;

    @Getter
    @Setter
    private TestEventsController testEventsController;


    private Logger logger;

    // In case logger is changed, we want to know about that change
    public static synchronized void initLogger(PluginGoal pluginGoal) {
        INSTANCE.setLogger(pluginGoal.getLogger());
    }

    public static synchronized void notifyStart(PluginGoal pluginGoal) {
        INSTANCE.startPlugin(pluginGoal);
    }

    /**
     * Routes through whatever eventsController currently holds, which may have been replaced
     * through its setter.
     */
    public static synchronized void notifyError(String error) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.ERROR, error);
    }

    public static void notifyWarning(String warning) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.WARNING, warning);
    }

    public static synchronized void startTestStageExecutionForTstListener(PluginGoal pluginGoal) {
        INSTANCE.startTestStageExecution(pluginGoal);
    }

    public static synchronized void notifyInfo(String info) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.INFO, info);
    }

    public static synchronized void notifyBuildEnd(PluginGoal pluginGoal, BuildEndInfo buildEndInfo,
                                                   Map<String, String> buildTags) {
        INSTANCE.shutdown(pluginGoal, buildEndInfo, buildTags);
    }

    public static synchronized void sendModuleDependencies(ModuleDependencies moduleDependencies) {
        INSTANCE.eventsController.sendModuleDependencies(moduleDependencies);
    }

    public static synchronized CacheSkippedResult sendBuildCachedSkipped(String moduleName) {
        return INSTANCE.eventsController.sendBuildScanCachedSkipped(moduleName);
    }

    public static synchronized void sendTestEvent(TestEvent testEvent, TestExecutionInfo testExecutionInfo) {
        INSTANCE.testEventsController.sendTestEvent(testEvent, testExecutionInfo);
    }

    public static synchronized void flushTestEvents() {
        INSTANCE.testEventsController.flushTestEvents();
    }

    public static PluginExecData getExecData() {
        return INSTANCE.execData;
    }

    public static synchronized boolean isScannedProject(String projectName) {
        return  INSTANCE.execData.isScannedProject(projectName);
    }

    public static synchronized boolean isBuildScannerInvoked() {
        return  INSTANCE.execData.isBuildScannerInvoked();
    }

    /**
     * Should be used only for tests.
     */
    public static void resetForTests() {
        INSTANCE.init();
    }

    /**
     * Should be used only for tests
     */
    public static BuildLifeCycle getInstanceForTest() {
        return INSTANCE;
    }

    /**
     * The enum constructor runs once, so the first use of INSTANCE already has exec data and
     * controllers.
     */
    BuildLifeCycle() {
        init();
    }


    /**
     * All three controllers are rebuilt because each is bound to the exec data passed in. This
     * also discards any controllers injected through the setters.
     */
    private void init() {
        this.execData = new PluginExecData();
        this.started = false;
        this.loggerInitilized = false;

        eventsController = new PluginAgentEventsController(execData);
        testExecutionIdHandler = new ExecutionIdHandler(execData);
        testEventsController = new TestEventsController(execData);
    }

    private void setLogger(Logger pluginLogger) {
        if(loggerInitilized) return;

        this.logger = pluginLogger;
    }

    private void startPlugin(PluginGoal pluginGoal) {
        // started is cleared only by init, which runs from resetForTests or at the end of a Gradle
        // build, so repeated start calls in between do nothing.
        if(started) return;

        // Relies on initLogger having supplied the logger beforehand.
        logger.info("BuildLifeCycle: startPlugin");
        eventsController.startAgent(pluginGoal);
        testEventsController.init(execData);
        this.started = true;
    }

    private void startTestStageExecution(PluginGoal pluginGoal) {
        testExecutionIdHandler.startExecution(pluginGoal);
    }

    private void shutdown(PluginGoal pluginGoal, BuildEndInfo buildEndInfo, Map<String, String> buildTags) {
        if(started) {
            logger.info("BuildLifeCycle: shutdown");

            // Test events are stopped and executions ended first. The events controller is stopped
            // last, after the build end and tags have been sent through it.
            testEventsController.stop();
            testExecutionIdHandler.endExecution();
            // Build end is reported if the scanner ran, or if this was a scan run whose result
            // came from the scanner cache. For example, with runTestOnly set and no scanner
            // invocation, nothing is reported.
            if (execData.isBuildScannerInvoked() || (buildScanExecution(pluginGoal) && buildScanCacheWasUsed())) {
                logger.info("Scanned modules: {}", ToStringFormatter.toString(execData.getProjectsExecData().keySet()));
                eventsController.notifyBuildEnd(pluginGoal, buildEndInfo);
                // Tags are sent with the build session id only when the map is non-null and
                // non-empty.
                if (buildTags != null && !buildTags.isEmpty()) {
                    eventsController.sendBuildTags(execData.getBuildSessionId(), buildTags);
                }

            }
            eventsController.stop();
        }

        // Runs even when the plugin never started, so a Gradle build always leaves fresh state
        // behind.
        if(pluginGoal.getPluginType() == PluginType.gradle) {
            init();
        }
    }

    private boolean buildScanCacheWasUsed() {
        return execData.buildScannerCacheUsed();
    }

    private boolean buildScanExecution(PluginGoal pluginGoal) {
        PluginParameters.GeneralParams generalParams = pluginGoal.getParams().getGeneralParams();
        // A build-scan run is one that is neither test-only nor functional tests; both flags false
        // gives true.
        return ! (generalParams.isRunTestOnly() || generalParams.isRunFunctionalTests());
    }
}
