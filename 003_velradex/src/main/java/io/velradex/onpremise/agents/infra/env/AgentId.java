package io.velradex.onpremise.agents.infra.env;

import java.util.UUID;

/**
 * The id of this agent instance: a random UUID made once per process and kept until regenerated.
 */
public final class AgentId {

    /**
     * volatile, so a regenerated id is seen by other threads on their next read.
     */
    private static volatile String agentId = UUID.randomUUID().toString();

    private AgentId() {
    }

    public static String getAgentId() {
        return agentId;
    }

    /**
     * Gives the agent a new id, e.g. for a new build run in the same process.
     */
    public static void regenerate() {
        agentId = UUID.randomUUID().toString();
    }
}
