/*
 * Static bridge called by bytecode injected at the exit of instrumented runtime client methods; it
 * turns each exit into internal agent events. The notifier must be set through
 * setAgentInternalEventsNotifier first, and until then calls do nothing. An exit of
 * waitForNextInvocation requests execution resolution, while other exits request that collected
 * data be flushed and sent.
 */
package io.velradex.onpremise.agents.aws.lambda.instrumentation;

import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.FlushFootprintsRequestEvent;
import io.velradex.onpremise.agents.events.internal.ResolveExecutionRequestEvent;
import io.velradex.onpremise.agents.events.internal.SendCockpitEventsRequestEvent;
import io.velradex.onpremise.agents.events.internal.SendFootprintsRequestEvent;
import io.velradex.onpremise.agents.events.internal.SendPingRequestEvent;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

public class AwsRuntimeHelper {
    private static AgentInternalEventsNotifier agentInternalEventsNotifier;

    public static void setAgentInternalEventsNotifier(AgentInternalEventsNotifier agentInternalEventsNotifier) {
        AwsRuntimeHelper.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    /**
     * Called only from the INVOKESTATIC that AwsRuntimeMethodVisitor emits, so no source code
     * refers to it.
     */
    @SuppressWarnings("unused")
    public static void infoOnMethodExit(String instrumentedMethodId) {
            notifyInternalAgentListener(instrumentedMethodId);
    }

    private static void notifyInternalAgentListener(String instrumentedMethodId) {
        if(agentInternalEventsNotifier == null) {
            return;
        }
        // The id is the class name, a dot, the method name, a space and the descriptor, so
        // contains detects this method. A null id takes the flush path below.
        if(instrumentedMethodId != null && instrumentedMethodId.contains(AwsRuntimeConstants.WAIT_FOR_NEXT_INVOCATION)) {
            // Once the agent detects waiting for a new invocation, it requests resolving the execution,
            // but only when 'sl.collectorUrl' is set
            if(SystemPropertiesHelper.getStrPropertyIfExists("sl.collectorUrl") != null) {
                agentInternalEventsNotifier.notifyListeners(new ResolveExecutionRequestEvent());
            }

            return;
        }

        // Reached on exits of the other instrumented methods. The four requests are notified in
        // this fixed order, with the flush before the sends.
        agentInternalEventsNotifier.notifyListeners(new FlushFootprintsRequestEvent());
        agentInternalEventsNotifier.notifyListeners(new SendFootprintsRequestEvent());
        agentInternalEventsNotifier.notifyListeners(new SendPingRequestEvent());
        agentInternalEventsNotifier.notifyListeners(new SendCockpitEventsRequestEvent());
    }
}
