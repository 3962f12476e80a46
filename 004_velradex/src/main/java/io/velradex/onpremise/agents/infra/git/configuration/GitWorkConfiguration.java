package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * What the git data collection of one build session needs: the backend connection (token, server,
 * proxy), the build session, the workspace to look for the repository from and the SCM settings.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class GitWorkConfiguration extends SLAgentConfiguration {
    private String token;
    private String server;
    private String proxy;
    private String buildSessionId;
    private String workspacePath;
    /**
     * Non-null by default, but the setter can replace it with null.
     */
    private ScmSettings scmSettings = new ScmSettings();
    /**
     * Folder of the git executable ('sl.gitExecPath'); null to run 'git' from the PATH.
     */
    private String gitExecPath;
    /**
     * Adds the raw git cli output to the collected debug messages ('sl.git.debugInfoEnabled').
     */
    private boolean debugInfoEnabled;

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Lists the fields by name; a field added to the class needs its own entry here.
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("token", token);
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("workspacePath", workspacePath);
        propConverts.putSimpleProperty("scmSettings", scmSettings);
        propConverts.putSimpleProperty("gitExecPath", gitExecPath);
        propConverts.putSimpleProperty("debugInfoEnabled", debugInfoEnabled);
        return propConverts;
    }

    /**
     * The token is shown truncated.
     */
    @Override
    public String toString() {
        return toStringProperties("GitWorkConfiguration", false, StringableConfiguration.WITHOUT_CONVERTER);
    }
}
