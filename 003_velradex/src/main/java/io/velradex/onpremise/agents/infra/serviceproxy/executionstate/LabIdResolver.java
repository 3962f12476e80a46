package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The lab an agent reports to: the given lab id, or, when none is given, the build session id
 * (each build session has a default lab of the same id).
 */
public final class LabIdResolver {

    private static final Logger LOG = LogFactory.getLogger(LabIdResolver.class);

    private LabIdResolver() {
    }

    /**
     * @return the lab id, or null when neither a lab id nor a build session id is given
     */
    public static String resolve(String buildSessionId, String appName, String labId) {
        // A given lab id always wins, even when a build session id is also given.
        if (StringUtils.isNotEmpty(labId)) {
            return labId;
        }
        if (StringUtils.isNotEmpty(buildSessionId)) {
            LOG.debug("No labId given for app '{}': using buildSessionId '{}' as labId", appName, buildSessionId);
            return buildSessionId;
        }
        // Callers pass this null on, so their request bodies then carry no lab id.
        return null;
    }
}
