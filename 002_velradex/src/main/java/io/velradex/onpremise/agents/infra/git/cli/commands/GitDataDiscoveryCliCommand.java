package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A git cli command that adds what it finds to the discovery data of the build (files, commits,
 * changed lines), relative to the discovery data's reference (ref-commit or target branch).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class GitDataDiscoveryCliCommand extends GitCliCommand<Boolean> {

    private GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData;
    private GitWorkConfiguration configuration;

    public GitDataDiscoveryCliCommand(GitRepo gitRepo, GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData,
                                      GitWorkConfiguration configuration) {
        super(gitRepo);
        this.gitDiscoveryData = gitDiscoveryData;
        this.configuration = configuration;
    }

    /**
     * @return true when the command ran (its output may still have been empty).
     */
    @Override
    protected Boolean collectData() {
        return runCli();
    }

    protected String getReferenceId() {
        return gitDiscoveryData.getReferenceId();
    }

    /**
     * The output is kept only to be reported as debug information.
     */
    @Override
    protected boolean doAccumulateCliOutput() {
        // A null configuration turns output accumulation off instead of failing, so the output is
        // kept only when debug info is on.
        return configuration != null && configuration.isDebugInfoEnabled();
    }

    /**
     * The leading newline puts the first output line on its own line, after the debug message that
     * embeds this text.
     */
    protected String toStringCliOuptput() {
        return "\n" + String.join("\n", getCliOutput());
    }
}
