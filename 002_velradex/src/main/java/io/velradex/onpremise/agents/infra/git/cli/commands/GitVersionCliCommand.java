/*
 * Runs git's version query through the GitCliCommand base and reports the outcome to the work
 * monitor. handleOutputLine keeps the first line that starts with the version prefix, and
 * collectData reads that field after runCli returns. The result pairs the executable path with
 * whether a version line was seen.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.configuration.GitExecInfo;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Runs 'git --version' with the repository's git executable: tells whether git can be run and records
 * its version.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GitVersionCliCommand extends GitCliCommand<GitExecInfo> {
    private static final String GIT_VERSION_PREFIX = "git version";

    private String versionLine;

    public GitVersionCliCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    /**
     * @return the executable path with 'found' set when the command printed a version.
     */
    @Override
    protected GitExecInfo collectData() {
        runCli();
        // A git that runs but prints no line starting with 'git version' counts as not found, the
        // same as a missing executable.
        boolean found = versionLine != null;
        if (found) {
            getGitWorkMonitor().setGitVersionInfo(versionLine);
        } else {
            getGitWorkMonitor().addWarning(String.format("git executable '%s' was not found or failed to run", getGitRepo().getGitExecPath()));
        }
        return new GitExecInfo(getGitRepo().getGitExecPath(), found);
    }

    @Override
    protected String getGitCliArgs() {
        return "--version";
    }

    @Override
    protected boolean handleOutputLine(String line) {
        // Only the first matching line is kept, and trim drops surrounding whitespace such as a
        // trailing carriage return.
        if (versionLine == null && line.startsWith(GIT_VERSION_PREFIX)) {
            versionLine = line.trim();
        }
        return false;
    }

    @Override
    protected boolean doAccumulateCliOutput() {
        return false;
    }

    @Override
    protected String getTmpFileName() {
        return "gitVersionCli";
    }
}
