/*
 * Builds the footprints controller and the collaborators it needs from one configuration object,
 * then returns a controller of the kind the configuration asks for. The public method creates the
 * execution trackers, the executions resolver, the submission controller, the raw footprints
 * controller and the telemetry collector, and sets up SpanTracker through a static call. The
 * private overload then uses the anonymous-execution flag to choose the application server
 * controller or the test runner controller. Creation order matters because later objects take
 * earlier ones as constructor arguments.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import lombok.experimental.UtilityClass;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ContextPropagationTelemetryInfo;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionsResolver;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2Factory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetryCollector;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetrySettings;

@UtilityClass
public class FootprintsControllerV2Factory {

    public static <T extends ConfigurationData> FootprintsControllerApi<T> createFootprintsController(
            T configurationData,
            ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
            TestIdTracker testIdTracker,
            TimeClockDispatcher timeClockDispatcher,
            AgentEventsController agentEventsController,
            OtelExclusionsManager exclusionsManager,
            AgentInternalEventsNotifier agentInternalEventsNotifier) {

        // Created first because the state tracker below wraps it and the executions resolver reads
        // from its execution state proxy.
        ActiveExecutionTracker activeExecutionTracker = new ActiveExecutionTracker(configurationData, agentInternalEventsNotifier);
        ExecutionStateTracker executionStateTracker = new ExecutionStateTracker(activeExecutionTracker, agentInternalEventsNotifier);
        ExecutionsResolver executionsResolver = new ExecutionsResolver(configurationData.getLabId(),
                activeExecutionTracker.getExecutionStateProxy(),
                configurationData.getExecutionResolverSettings(),
                agentInternalEventsNotifier,
                timeClockDispatcher);
        // The submission controller is handed only to the raw footprints controller, which sits
        // between collected footprints and submission.
        FootprintsSubmissionControllerV2 footprintsSubmissionControllerV2 = FootprintsSubmissionControllerV2Factory
                .createFootprintSubmissionControllerV2(configurationData, agentInternalEventsNotifier);
        // SpanTracker is set up through a static call before any controller is returned. It
        // receives the same coverage manager and notifier that the controller uses.
        SpanTracker.init(codeCoverageManagerNgV1, exclusionsManager, agentInternalEventsNotifier);

        ContextPropagationTelemetrySettings contextPropagationTelemetrySettings = configurationData.getContextPropagationTelemetry();

        // This is the object the V2 controller starts, stops, reconfigures and feeds raw requests
        // to. It joins submission with execution resolution.
        RawFootprintsController rawFootprintsController = new RawFootprintsController(footprintsSubmissionControllerV2,
                executionsResolver, agentInternalEventsNotifier);

        // Uses the same flag that later picks the controller class. Anonymous execution reports
        // javaTestListener, and any other execution reports javaTestRunner.
        ContextPropagationTelemetryInfo.OtelTelemetryInfoAgentType otelTelemetryInfoAgentType =
                configurationData.isAnonymousExecution()
                        ? ContextPropagationTelemetryInfo.OtelTelemetryInfoAgentType.javaTestListener
                        : ContextPropagationTelemetryInfo.OtelTelemetryInfoAgentType.javaTestRunner;

        ContextPropagationTelemetryCollector contextPropagationTelemetryCollector =
                new ContextPropagationTelemetryCollector(contextPropagationTelemetrySettings, timeClockDispatcher, agentEventsController,
                        agentInternalEventsNotifier, otelTelemetryInfoAgentType);

        return createFootprintsController(testIdTracker, configurationData, codeCoverageManagerNgV1,
                rawFootprintsController, executionStateTracker, contextPropagationTelemetryCollector, agentInternalEventsNotifier);
    }


    /**
     * The configuration is typed as the base ConfigurationData here, and the caller supplies the
     * generic result type.
     */
    private static <T extends ConfigurationData> FootprintsControllerApi<T> createFootprintsController(
            TestIdTracker testIdTracker,
            ConfigurationData configurationData,
            ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
            RawFootprintsController rawFootprintsController,
            ExecutionStateTracker executionStateTracker,
            ContextPropagationTelemetryCollector contextPropagationTelemetryCollector,
            AgentInternalEventsNotifier agentInternalEventsNotifier) {
        FootprintsSettings footprintsSettings = configurationData.getFootprintsSettings();

        // Anonymous execution gets the application server controller, which takes the execution
        // state tracker and the notifier but no test id tracker. Otherwise the test runner
        // controller takes the test id tracker and neither of those two.
        if (configurationData.isAnonymousExecution()) {
            return new ApplicationServerFootprintsController<>(
                    footprintsSettings,
                    codeCoverageManagerNgV1,
                    rawFootprintsController,
                    executionStateTracker,
                    contextPropagationTelemetryCollector,
                    agentInternalEventsNotifier);
        }
        return new TestRunnerFootprintsController<>(
                footprintsSettings,
                testIdTracker,
                codeCoverageManagerNgV1,
                rawFootprintsController,
                contextPropagationTelemetryCollector);
    }

}
