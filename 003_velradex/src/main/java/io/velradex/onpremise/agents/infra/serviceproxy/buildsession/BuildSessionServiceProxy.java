package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;

/**
 * Creates build sessions and reads them back. Failures are reported and give null, never an
 * exception.
 */
public interface BuildSessionServiceProxy {

    /**
     * Creates a build session and writes its id to the given file.
     *
     * @return the new build session id, or null on failure
     */
    String createBuildSessionId(BuildSessionData buildSessionData, String buildSessionIdFilePath);

    /**
     * Creates a pull-request build session and writes its id to the given file.
     *
     * @return the new build session id, or null on failure
     */
    String createPullRequestBuildSessionId(PullRequestBuildSessionCreateData createData, String buildSessionIdFilePath);

    /**
     * @return the build session, or null when it is unknown or cannot be read
     */
    BuildSessionData getBuildSessionData(String buildSessionId);
}
