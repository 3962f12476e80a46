/*
 * Static helpers that give the backend URLs of a build session's git data: each hands the server
 * to a new UrlBuilder as host, with a fixed list of path segments that has the session id fourth,
 * then returns the built string.
 */
package io.velradex.onpremise.agents.infra.git.service.proxy;

import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import lombok.experimental.UtilityClass;

/**
 * The backend paths of the git data of a build session.
 */
@UtilityClass
public class GitServiceProxyRoutes {

    /**
     * GET {server}/v1/agents/build-sessions/{bsid}/git/submitted
     */
    public static String buildGitDataSubmittedUrl(String server, String bsid) {
        return new UrlBuilder().withHost(server).withPath("v1", "agents", "build-sessions", bsid, "git", "submitted").build();
    }

    /**
     * GET {server}/v1/agents/build-sessions/{bsid}/git/ref-commit
     */
    public static String buildRefCommitUrl(String server, String bsid) {
        return new UrlBuilder().withHost(server).withPath("v1", "agents", "build-sessions", bsid, "git", "ref-commit").build();
    }

    /**
     * POST {server}/v1/agents/build-sessions/{bsid}/git
     */
    public static String buildGitDataUrl(String server, String bsid) {
        // Same prefix without a trailing segment, so it targets the session's git resource itself.
        return new UrlBuilder().withHost(server).withPath("v1", "agents", "build-sessions", bsid, "git").build();
    }
}
