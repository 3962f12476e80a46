package io.velradex.onpremise.agents.testlistener.core;

import lombok.Generated;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestName;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.CountersData;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;
import io.velradex.onpremise.agents.testlistener.main.PreMain;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

import java.util.Collections;
import java.util.List;

public class TestExecutionController implements EventsDispatcher{
    private EventsManager eventsManager;
    private TIAManager tiaManager;
    private TestIdTracker testIdTracker;
    private TestListenerConfiguration configuration;
    private FrameworksExecutionIdHandler executionIdHandler;

    public static final String EXECUTION_NOT_FOUND_ERROR = "Execution for stage %s module %s was not received from the backend, Velradex will be disabled.";

    private static final String TEST_NAME_FIELD_NAME = "testName";
    private static final String NO_EXECUTION_ID = "";

    private static CountersData counters = new CountersData();


    public TestExecutionController(EventsManager eventsManager,
                                   TestIdTracker testIdTracker,
                                   TestListenerConfiguration configurationData) {
        this.eventsManager = eventsManager;
        this.testIdTracker = testIdTracker;
        this.configuration = configurationData;
        this.tiaManager = createTiaManager();

        TestFrameworkIntegrationsInitializer.initHelpers(this.tiaManager, this, new InstrumentedClassProvider(),
                this.configuration.getFeaturesData(), this.configuration.getInstrumentationSettings());
    }


    protected String initExecution(){
        initExecutionIdHandler();
        ExecutionDescriptor execution = executionIdHandler.getExecution();
        if (execution == null) {
            disableVelradexAndNotify(String.format(EXECUTION_NOT_FOUND_ERROR, configuration.getTestStage(), configuration.getModuleName()));
            return NO_EXECUTION_ID;
        }

        testIdTracker.initTestsExecution(execution);

        return execution.getExecutionId();
    }

    private void disableVelradexAndNotify(String reason) {
        configuration.setEnabled(false);
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, reason);
    }

    private void initExecutionIdHandler(){
        if (executionIdHandler == null){
            executionIdHandler = new FrameworksExecutionIdHandler(configuration, configuration.getBuildSessionSettings()
                    .asBuildSessionData());
        }
    }

    public void start(){
        if (AgentManager.getInstance().isTestRunnerEnabled())
            tiaManager.start();
        eventsManager.start();
    }

    @Override
    public String handleExecutionStart() {
        if (isDisable()){return "";}

        return initExecution();
    }

    @Override
    public void handleTestStart(String executionId, String testName, String testMethodName, TestFramework testFramework, String testType) {
        if (isDisable()) {return;}

        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestStart();

        String normalizedTestName = normalizeTestName(testName);
        testIdTracker.setCurrentTest(normalizedTestName);

        eventsManager.pushEvent(createStartEvent(executionId, normalizedTestName, testMethodName, testFramework, testType));

        tiaManager.checkTestPackageIsIncluded(testName);
    }

    @NotNull
    private TestStartEvent createStartEvent(String executionId, String normalizedTestName, String testMethodName, TestFramework testFramework, String testType) {
        return new TestStartEvent(
                counters.clone(), executionId, normalizedTestName, testMethodName, testFramework, testType,
                    TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()))
                    .getTimeClock());
    }


    @Override
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result) {
        handleTestEnd(executionId, testName, duration, result, Collections.emptyList());
    }

    @Override
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result, List<TestName> dependencyOf) {
        if (isDisable()) {return;}

        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestEnd();

        String normalizedTestName = normalizeTestName(testName);
        TestEndEvent testEndEvent = new TestEndEvent(
                counters.clone(), executionId, normalizedTestName, result.toString(), duration,
                dependencyOf,
                TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy())).getTimeClock());

        eventsManager.pushEvent(testEndEvent);
    }

    public void sendAllEvents(){
        eventsManager.sendAll();
    }

    public String getCurrentTestIdentifier(){
        return testIdTracker.getCurrentTestId();
    }

    public void setCurrentTestIdentifier(String testIdentifier){
        testIdTracker.setCurrentTestId(testIdentifier);
    }

    public void shutDown(){
        initExecutionIdHandler();
        executionIdHandler.endExecution();

        eventsManager.shutDown();
        tiaManager.shutdown();
    }

    public TestSelectionStatus getTestSelectionStatus(){
        return tiaManager != null ? tiaManager.getTestSelectionStatus() : TestSelectionStatus.error;
    }

    private TIAManager createTiaManager(){
        TIAConfiguration tiaConfiguration = new TIAConfiguration(configuration.getBuildSessionId(), configuration.getToken(),
                configuration.getServer(), configuration.getProxy(), configuration.getTestStage(), configuration.getTestGroupId(),
                configuration.getModuleName(), configuration.getIncludes(), configuration.getTiaSettings());
        return new TIAManager(tiaConfiguration);
    }

    /*****
     * Utils
     ****/
    private void assertValueDefined(String value, String fieldName) {
        if (StringUtils.isNullOrEmpty(value)){
            throw new IllegalArgumentException("'" + fieldName + "' cannot be null or empty string");
        }
    }

    private boolean isDisable() {
        return !configuration.isEnabled();
    }

    static class InstrumentedClassProvider implements ClassProvider {
        @Override
        public Class<?> getClass(String className) {
            return PreMain.getClass(className);
        }
    }

    public String normalizeTestName(String testName) {
        return CucumberNameHelper.getInstance().removeLineNumber(testName);
    }

    /**********************************
     * Generated
     ***********************************/
    @Generated
    public TIAManager getTiaManager() {
        return tiaManager;
    }

    @Generated
    public void setExecutionIdHandler(FrameworksExecutionIdHandler executionIdHandler) {
        this.executionIdHandler = executionIdHandler;
    }
}
