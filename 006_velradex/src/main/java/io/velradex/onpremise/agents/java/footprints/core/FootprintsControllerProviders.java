/*
 * Factories that build one of three footprints controller variants from a coverage manager, a
 * configuration and an internal events notifier. The generic interface binds the controller type P
 * to its configuration type T, so a caller holding a provider gets back a concretely typed
 * controller rather than the bare API. Only the colored variant needs extra state: a TestIdTracker
 * held by its provider and handed to each controller it creates.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import lombok.AllArgsConstructor;

public class FootprintsControllerProviders
{
    /**
     * Common creation contract; P must be a FootprintsControllerApi over the same configuration
     * type T that create receives.
     */
    public interface FootprintsControllerProvider<P extends FootprintsControllerApi<T>, T extends ConfigurationData>
    {
        P create(CodeCoverageManager codeCoverageManager, T configuration, AgentInternalEventsNotifier agentInternalEventsNotifier);
    }

    /**
     * Lombok generates the single-argument constructor that takes the TestIdTracker.
     */
    @AllArgsConstructor
    public static class ColoredFootprintsControllerProvider<T extends ConfigurationData> implements FootprintsControllerProvider<ColoredFootprintsController<T>, T>
    {
        /**
         * Kept for the provider's lifetime, so every controller from one provider instance
         * receives this same tracker object.
         */
        private TestIdTracker testIdTracker;

        @Override
        public ColoredFootprintsController<T> create(CodeCoverageManager codeCoverageManager, T configuration,
                                                     AgentInternalEventsNotifier agentInternalEventsNotifier)  {
            // The tracker is passed between the configuration and the notifier, matching the
            // colored controller's constructor order.
            return new ColoredFootprintsController<T>(codeCoverageManager, configuration, testIdTracker,
                    agentInternalEventsNotifier);
        }
    }

    /**
     * Stateless provider; each create call returns a new controller with no tracker.
     */
    public static class AnonymousFootprintsControllerProvider<T extends ConfigurationData> implements FootprintsControllerProvider<AnonymousFootprintsController<T>, T>
    {
        @Override
        public AnonymousFootprintsController<T> create(CodeCoverageManager codeCoverageManager, T configuration,
                                                       AgentInternalEventsNotifier agentInternalEventsNotifier)  {
            return new AnonymousFootprintsController<T>(codeCoverageManager, configuration, agentInternalEventsNotifier);
        }
    }

    /**
     * Same shape as the anonymous provider, but yields the light controller, whose constructor
     * also wires a collect timer and a flush-event listener.
     */
    public static class LightAnonymousFootprintsControllerProvider<T extends ConfigurationData> implements FootprintsControllerProvider<LightAnonymousFootprintsController<T>, T>
    {
        @Override
        public LightAnonymousFootprintsController<T> create(CodeCoverageManager codeCoverageManager, T configuration,
                                                       AgentInternalEventsNotifier agentInternalEventsNotifier)  {
            return new LightAnonymousFootprintsController<T>(codeCoverageManager, configuration, agentInternalEventsNotifier);
        }
    }


}
