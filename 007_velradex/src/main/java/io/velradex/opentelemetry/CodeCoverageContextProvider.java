package io.velradex.opentelemetry;

import io.opentelemetry.context.Context;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.opentelemetry.propagators.CodeCoverageContextPropagator;

/**
 * Created by name (OtelClassLoaderUtils) once the test listener's AgentManager exists; a failure
 * here leaves coverage in the default context. Called on every hit, so it only reads the context.
 */
public class CodeCoverageContextProvider implements ICodeCoverageContextProvider {

    private final CodeCoverageContextFactory codeCoverageContextFactory;

    public CodeCoverageContextProvider() {
        // The factory is looked up once. AgentManager must already exist when this constructor
        // runs.
        this.codeCoverageContextFactory = AgentManager.getInstance().getCodeCoverageContextFactory();
    }

    /**
     * @return the coverage context of the test the current OpenTelemetry context belongs to (put there
     * by the sl-code-coverage-context propagator), once its span opened it; null otherwise.
     */
    @Override
    public CodeCoverageContext getCodeCoverageContext() {
        // CodeCoverageContextPropagator sets this key only when the baggage gave a non-empty test
        // id.
        TestId testId = Context.current().get(CodeCoverageContextPropagator.TEST_ID_CONTEXT_KEY);
        if (testId == null) {
            return null;
        }
        // The test id is the lookup key, so it must be built the same way as where the context was
        // stored.
        return codeCoverageContextFactory.getThreadContextFromMap(testId);
    }
}
