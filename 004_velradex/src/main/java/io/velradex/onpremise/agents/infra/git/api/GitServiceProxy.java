package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

/**
 * The backend calls of the git data collection of a build session.
 */
public interface GitServiceProxy {

    /**
     * @return true when git data was already submitted for the build session.
     */
    boolean getGitDataSubmitted(String bsid);

    /**
     * @return the commit the previous build of the branch reported as its HEAD (the diffs start there).
     */
    SLHttpResult<GitServiceApiTypes.GetRefCommitResponse> getRefCommit(String bsid);

    /**
     * Takes the same build session id as the calls above, with the full collected data, buildDiff
     * included.
     */
    boolean sendGitData(String bsid, GitServiceApiTypes.GitData gitData);
}
