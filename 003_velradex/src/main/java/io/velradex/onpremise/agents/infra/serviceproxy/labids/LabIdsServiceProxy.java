package io.velradex.onpremise.agents.infra.serviceproxy.labids;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;

/**
 * Finds the build session a lab currently runs.
 */
public interface LabIdsServiceProxy {

    /**
     * @return the lab's newest build session, or null when there is none or it cannot be read
     */
    BuildSessionData getBuildSessionData(String labId);
}
