package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.otel.SpanDetails;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OpenTelemetry instrumentations whose spans must not open coverage thread contexts: an
 * instrumentation is added here when its spans were found to break the per-test context.
 */
public class OtelExclusionsManager {

    private static final Logger LOG = LogFactory.getLogger(OtelExclusionsManager.class);

    private final Set<String> excludedInstrumentationNames = ConcurrentHashMap.newKeySet();

    public boolean isInstrumentationExcluded(SpanDetails spanDetails) {
        String name = getInstrumentationName(spanDetails);
        // A span without instrumentation info, or with no name, is never excluded.
        return name != null && excludedInstrumentationNames.contains(name);
    }

    /**
     * A null name (unknown instrumentation) is ignored.
     */
    public void addRuntimeExcludeInstrumentationName(String instrumentationName) {
        // add returns false for a name already present, so each exclusion is logged once; names
        // are never removed.
        if (instrumentationName != null && excludedInstrumentationNames.add(instrumentationName)) {
            LOG.info("Instrumentation '{}' is excluded from thread contexts", instrumentationName);
        }
    }

    private static String getInstrumentationName(SpanDetails spanDetails) {
        if (spanDetails == null || spanDetails.getInstrumentationInfo() == null) {
            return null;
        }
        return spanDetails.getInstrumentationInfo().getName();
    }
}
