package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;

/**
 * Gives the coverage context that travels with the current OpenTelemetry context, if any.
 */
public interface ICodeCoverageContextProvider {

    /**
     * @return the current context's coverage context, or null to use the default one.
     */
    CodeCoverageContext getCodeCoverageContext();
}
