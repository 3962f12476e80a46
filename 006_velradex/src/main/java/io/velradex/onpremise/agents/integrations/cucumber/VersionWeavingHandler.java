package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;

import lombok.Getter;

/**
 * Base of the Cucumber weaving handlers of each Cucumber version: runs their work so that a
 * failure is reported and never reaches the customer's test run.
 *
 * @param <T> the test id builder of the handler
 */
public abstract class VersionWeavingHandler<T extends TestIdBuilders.TestIdBuilder> {

    private static final Logger LOG = LogFactory.getLogger(VersionWeavingHandler.class);

    /**
     * Reports the test events and holds the TIA manager.
     */
    @Getter
    private final CucumberWeavingHelper weavingHelper;

    protected VersionWeavingHandler(CucumberWeavingHelper weavingHelper) {
        this.weavingHelper = weavingHelper;
    }

    public abstract T getTestIdBuilder();

    protected void executeWeaving_void(WeavingProcedure_void procedure) {
        try {
            procedure.run();
        } catch (Throwable e) {
            reportFailure(procedure.getDescription(), e);
        }
    }

    /**
     * @return the procedure's result, or valueOnError when it fails
     */
    protected boolean executeWeaving_boolean(WeavingProcedure_boolean procedure, boolean valueOnError) {
        try {
            return procedure.run();
        } catch (Throwable e) {
            reportFailure(procedure.getDescription(), e);
            // The caller chooses the fallback, e.g. whether a scenario still runs when the
            // decision fails.
            return valueOnError;
        }
    }

    private void reportFailure(String description, Throwable e) {
        // getClass names the concrete handler subclass, not this base class.
        String message = String.format("Failed to %s in '%s'", description, getClass().getSimpleName());
        LOG.warn(message, e);
        EventsDispatcherWrapper.reportException(getClass(), message, e);
    }
}
