package io.velradex.onpremise.agents.events;

/**
 * Process-wide access to the agent's notifier, for code that is not handed one (e.g. woven
 * helpers). Null until initAgentInternalEventsNotifier is called.
 */
public final class AgentInternalEventsNotifierHolder {

    /**
     * Volatile, so a notifier set on one thread is seen on others. Callers must allow for null
     * before init.
     */
    private static volatile AgentInternalEventsNotifier agentInternalEventsNotifier;

    private AgentInternalEventsNotifierHolder() {
    }

    public static void initAgentInternalEventsNotifier(AgentInternalEventsNotifier notifier) {
        // A later call replaces the notifier, and null clears it.
        agentInternalEventsNotifier = notifier;
    }

    public static AgentInternalEventsNotifier getAgentInternalEventsNotifier() {
        return agentInternalEventsNotifier;
    }
}
