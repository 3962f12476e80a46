/*
 * Builds the git work configuration from three places: the agent configuration gives token,
 * server, proxy and build session id, the caller gives workspace path and SCM settings, and JVM
 * system properties give the git executable path and debug flag. System properties are read on
 * each call.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

import lombok.experimental.UtilityClass;

@UtilityClass
public class GitWorkConfigurationFactory {
    public static final String GIT_EXEC_PATH_PROPERTY = "sl.gitExecPath";
    public static final String GIT_DEBUG_INFO_PROPERTY = "sl.git.debugInfoEnabled";

    /**
     * Takes the connection and build session from the agent configuration; the git executable folder
     * and the debug flag come from system properties.
     */
    public static GitWorkConfiguration createConfiguration(SLAgentConfiguration agentConfiguration, String workspacePath,
                                                           ScmSettings scmSettings) {
        GitWorkConfiguration configuration = new GitWorkConfiguration();
        configuration.setToken(agentConfiguration.getToken());
        configuration.setServer(agentConfiguration.getServer());
        configuration.setProxy(agentConfiguration.getProxy());
        configuration.setBuildSessionId(agentConfiguration.getBuildSessionId());
        configuration.setWorkspacePath(workspacePath);
        configuration.setScmSettings(scmSettings);
        // System.getProperty returns null when sl.gitExecPath is not set, so the configuration
        // then holds a null git path.
        configuration.setGitExecPath(System.getProperty(GIT_EXEC_PATH_PROPERTY));
        // false is passed as the default for sl.git.debugInfoEnabled.
        configuration.setDebugInfoEnabled(SystemPropertiesHelper.getBoolProperty(GIT_DEBUG_INFO_PROPERTY, false));
        return configuration;
    }
}
