/*
 * Asks a remote proxy which instrumentation methodology a build session uses and, only when the
 * answer is "MethodLines", switches the test listener to version-2 line coverage. The private
 * check turns every failure into false, so the configuration changes only on a positive answer.
 * The switch writes both the configuration object and two JVM-wide system properties.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.LineLevelCoverageVersion;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.service.proxy.methodology.InstrumentationMethodologyProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.methodology.InstrumentationMethodologyResponse;

public class InstrumentationMethodologyService {

    private static final Logger LOG = LogFactory.getLogger(InstrumentationMethodologyService.class);

    /**
     * Compared case-sensitively against the methodology string from the response.
     */
    private static final String METHOD_LINES = "MethodLines";

    private final InstrumentationMethodologyProxy instrumentationMethodologyProxy;

    public InstrumentationMethodologyService(InstrumentationMethodologyProxy instrumentationMethodologyProxy) {
        this.instrumentationMethodologyProxy = instrumentationMethodologyProxy;
    }

    /**
     * Mutates configurationData in place. getFeaturesData() must return non-null when the answer
     * is MethodLines, because it is dereferenced outside any try block.
     */
    public void updateConfiguration(TestListenerConfiguration configurationData, String buildSessionId) {
        boolean methodLinesTurnOn = isMethodLinesCoverageTurnOn(buildSessionId);
        if (methodLinesTurnOn) {
            LOG.info("Instrumentation methodology 'MethodLines': setting configurationData.setEnableLineCoverage 'true', and configurationData.getFeaturesData().setLineCoverageVersion 'V2' and property {}", "sl.featuresData.enableMethodsLineCoverage");
            configurationData.getFeaturesData().setEnableLineCoverage(true);
            configurationData.getFeaturesData().setLineCoverageVersion(LineLevelCoverageVersion.V2.name());
            // Mirrors the configuration values into system properties, which then persist for the
            // rest of the process.
            SystemPropertiesHelper.setProperty("sl.featuresData.enableMethodsLineCoverage", true);
            System.setProperty("sl.featuresData.lineCoverageVersion", LineLevelCoverageVersion.V2.name());
        }
    }

    private boolean isMethodLinesCoverageTurnOn(String buildSessionId) {
        try {
            SLHttpResult<InstrumentationMethodologyResponse> instrumentationMethodology = instrumentationMethodologyProxy.getInstrumentationMethodology(buildSessionId);
            // A 404 is treated as an expected absence: it is logged at info and yields false,
            // unlike other failures.
            if (instrumentationMethodology.getStatusCode() == 404) {
                LOG.info("Get instrumentation methodology for {} returned status: {}", buildSessionId, instrumentationMethodology.getStatusCode());
                return false;
            }
            // Any other non-OK status is logged as an error and also yields false.
            if (!instrumentationMethodology.isStatusCodeOk()) {
                LOG.error("Get instrumentation methodology for {} failed with status: {}", buildSessionId, instrumentationMethodology.getStatusCode());
                return false;
            }
            // A missing body or missing data counts as "not MethodLines" rather than an error.
            if (instrumentationMethodology.getResponseObject() == null || instrumentationMethodology.getResponseObject().getData() == null) {
                return false;
            }
            LOG.info("Instrumentation methodology: '{}' for buildSessionId: '{}'", instrumentationMethodology.getResponseObject().getData().getMethodology(), buildSessionId);
            // Calling equals on the constant means a null methodology simply yields false.
            return METHOD_LINES.equals(instrumentationMethodology.getResponseObject().getData().getMethodology());
        }
        catch (Exception e) {
            // Errors from the remote call are swallowed here, so updateConfiguration does not
            // throw on a proxy failure.
            LOG.error("Failed to execute get instrumentation methodology for {} {}", buildSessionId, e.getMessage(), e);
            return false;
        }
    }

}
