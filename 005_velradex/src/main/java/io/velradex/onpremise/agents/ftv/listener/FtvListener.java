package io.velradex.onpremise.agents.ftv.listener;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.module.ModuleClassFileTransformer;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.main.WeavingTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;

import static io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers.ALWAYS_PRINT;

/**
 * The test-listener half of the FTV agent. The agent manager was initialised from the "sl." system
 * properties before this runs; the listener adds the weaving transformer (test frameworks and code
 * coverage) to the JVM and starts the agent manager, as the test listener's premain does.
 */
public class FtvListener implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(FtvListener.class);

    private final Instrumentation instrumentation;

    private FtvListener(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    /**
     * A null instrumentation gives a failed Try rather than an exception.
     */
    public static Try<FtvListener> create(Instrumentation instrumentation) {
        return Try.of(() -> {
            Assert.notNull(instrumentation, "instrumentation must not be null");
            return new FtvListener(instrumentation);
        });
    }

    /**
     * Runs on its own thread: a failure is logged and leaves the application running without the
     * listener. Classes loaded before the transformer is added stay uninstrumented.
     */
    @Override
    public void run() {
        try {
            AgentManager agentManager = AgentManager.getInstance();
            TestListenerConfiguration configuration = agentManager.getConfigurationData();
            // Checked before anything is added to the JVM, so a disabled listener leaves all
            // classes untouched.
            if (!configuration.isEnabled()) {
                LOG.warn(ALWAYS_PRINT, "VelraDex FTV test listener is disabled by its configuration");
                return;
            }

            // Built from the managers the agent manager already holds, so they must be initialised
            // before run.
            ClassFileTransformer transformer = new ModuleClassFileTransformer(instrumentation).wrap(
                    new WeavingTransformer(configuration, agentManager.getCodeCoverageManager(),
                            agentManager.getTiaManager(), agentManager.getIgnoredTestsDictionary()));
            // Retransformation is asked for only when the JVM supports it; asking otherwise makes
            // addTransformer throw UnsupportedOperationException.
            instrumentation.addTransformer(transformer, instrumentation.isRetransformClassesSupported());

            // Started only once the transformer is in place; any failure above means it never
            // starts.
            agentManager.start();
            LOG.info("FTV test listener started");
        } catch (Exception e) {
            LOG.error(ALWAYS_PRINT, "failed to start the FTV test listener", e);
        }
    }
}
