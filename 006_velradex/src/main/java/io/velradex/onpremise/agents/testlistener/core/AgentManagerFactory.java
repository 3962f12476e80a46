/*
 * Builds an AgentManager and all of its collaborators from the ConfigurationManager's current
 * configuration. createAgentManager first creates a single AgentInternalEventsNotifier and
 * installs it in the holder, the AWS runtime helper and the lifecycle events controller. It then
 * creates the time clock dispatcher, the coverage context factory and coverage manager, the test
 * id tracker, the events pipeline, the log files manager and the participant notifiers, and passes
 * them all to the AgentManager constructor. The protected create methods let a subclass replace
 * individual parts, and createEventsManager chains the queue, service proxy and watchdog-driven
 * sender.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.aws.lambda.instrumentation.AwsRuntimeHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifierHolder;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.LineHitsCollectorV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodLineHitsCollectorV2;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;

import java.util.List;

public class AgentManagerFactory {

    public AgentManager createAgentManager(ConfigurationManager configurationManager) {
        AgentInternalEventsNotifier agentInternalEventsNotifier = new AgentInternalEventsNotifier();

        // The notifier is installed in all three global places before any other component is
        // constructed here, and the same instance is later passed to the events manager and the
        // AgentManager.
        AgentInternalEventsNotifierHolder.initAgentInternalEventsNotifier(agentInternalEventsNotifier);

        AwsRuntimeHelper.setAgentInternalEventsNotifier(agentInternalEventsNotifier);

        AgentLifeCycle.INSTANCE.getEventsController().initAgentInternalNotifier(agentInternalEventsNotifier);

        TestListenerConfiguration configuration = configurationManager.getConfigurationData();
        TimeClockServiceHandler timeClockServiceProxy = new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy());
        // Built from the configuration's token, server and proxy, keyed on the agent id. The
        // AgentManager constructor performs the same lookup with its own handler.
        TimeClockDispatcher timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), timeClockServiceProxy);

        OtelExclusionsManager otelExclusionsManager = new OtelExclusionsManager();

        MethodDataCollector methodDataCollector = new MethodDataCollector();
        // This one context factory goes both to the coverage manager and to the AgentManager,
        // which exposes it through getCodeCoverageContextFactory().
        CodeCoverageContextFactory codeCoverageContextFactory = new CodeCoverageContextFactory(methodDataCollector, timeClockDispatcher,
                new LineHitsCollectorV2(), new MethodLineHitsCollectorV2());
        ICodeCoverageManager codeCoverageManager = CodeCoverageManagerFactory.createCodeCoverageManager(configuration,
                timeClockDispatcher, otelExclusionsManager, codeCoverageContextFactory);
        // The tracker is shared by the AgentManager's test execution controller, the footprints
        // controller and the participant notifiers.
        TestIdTracker testIdTracker = createTestIdTracker(configuration);
        EventsManager eventsManager = createEventsManager(configuration, agentInternalEventsNotifier);
        LogFilesManager logFilesManager = createLogFilesManager(configuration);
        // Whether real notifiers are built depends on the features flag; the participant list is
        // used only when that flag is on.
        ITestParticipantsNotifiersManager testParticipantsNotifiersManager =
                createTestParticipantsNotifiersManager(configuration.getFeaturesData().isEnableTestParticipantNotifier(),
                        configuration.getTestParticipants(), testIdTracker);

        AgentManager agentManager = new AgentManager(codeCoverageManager, testIdTracker, eventsManager,
                testParticipantsNotifiersManager, logFilesManager, configurationManager, otelExclusionsManager,
                codeCoverageContextFactory, agentInternalEventsNotifier);
        return agentManager;
    }




    protected TestIdTracker createTestIdTracker(TestListenerConfiguration config){
        // Tracker behavior follows the configuration's anonymous-execution flag.
        TestIdTracker testIdTracker = new TestIdTracker(config.isAnonymousExecution());
        return testIdTracker;
    }

    protected EventsServiceProxy createEventsServiceProxy(TestListenerConfiguration config){
        EventsServiceProxy soapProxy = new EventsServiceProxy(config);
        return soapProxy;
    }

    protected EventsQueue createEventsQueue(TestListenerConfiguration config){
        EventsQueue eventsQueue = new EventsQueue();
        // The queue copies the enabled flag and the capacity once, at creation.
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        return eventsQueue;
    }

    protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled, List<ParticipantInfo> participants, TestIdTracker testIdTracker){
        ITestParticipantsNotifiersManager ret = null;
        // A disabled flag yields NullableTestParticipantNotifierManager, so AgentManager.start()
        // and its other callers always get a non-null manager.
        if(isNotifierManagerEnabled == false) {
            ret = new NullableTestParticipantNotifierManager();
            return ret;
        }
        ret = new TestParticipantsNotifiersManager(participants, testIdTracker);
        return ret;
    }

    protected EventQueueSender createEventsQueueSender(TestListenerConfiguration configuration, EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy){
        // The sender is driven by a repeating watchdog whose thread pool is named "eqs".
        Watchdog watchdog = createRepeatedWatchdog(configuration, "eqs");
        EventQueueSender eventQueueSender = new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog);
        return eventQueueSender;
    }

    protected LogFilesManager createLogFilesManager(TestListenerConfiguration configuration) {
        LogFilesManager logFilesManager = new LogFilesManager(configuration);
        return logFilesManager;
    }

    protected EventsManager createEventsManager(TestListenerConfiguration configuration,
                                                AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // The same queue instance goes both to the sender, which drains it through the service
        // proxy, and to the EventsManager.
        EventsQueue eventsQueue = createEventsQueue(configuration);
        EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration);
        EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy);
        EventsManager eventsManager = new EventsManager(configuration, eventsQueue, eventQueueSender, agentInternalEventsNotifier);
        return eventsManager;
    }


    private Watchdog createRepeatedWatchdog(TestListenerConfiguration config, String threadPoolName) {
        // getInterval() must return a non-null value, because intValue() is called on it before
        // the value is passed unchanged to WatchDogFactory.
        int interval = config.getInterval().intValue();
        return WatchDogFactory.createRepeatedWatchdog(interval, threadPoolName);
    }
}
