/*
 * Holds the agent's TIAManager, EventsDispatcher and FeaturesData in static fields, so code
 * anywhere in the agent can reach them without passing them along.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.tia.core.TIAManager;

/**
 * Agent objects - most notably managers' instances
 */
public class AgentContext {

    private static TIAManager tiaManager;
    private static EventsDispatcher eventsDispatcher;
    private static FeaturesData featuresData;


    /**
     * Replaces all three references at once; until it is first called, each getter returns null,
     * and later calls overwrite earlier values.
     */
    public static void initialize(TIAManager tiaManager, EventsDispatcher eventsDispatcher, FeaturesData featuresData) {
        AgentContext.tiaManager = tiaManager;
        AgentContext.eventsDispatcher = eventsDispatcher;
        AgentContext.featuresData = featuresData;
    }

    public static TIAManager getTiaManager() {
        return tiaManager;
    }

    public static EventsDispatcher getEventsDispatcher() {
        return eventsDispatcher;
    }

    public static FeaturesData getFeaturesData() {
        return featuresData;
    }

}
