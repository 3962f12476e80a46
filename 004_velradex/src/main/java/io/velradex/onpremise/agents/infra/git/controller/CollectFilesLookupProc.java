/*
 * Builds a lookup of the repository's git files for physical path resolution, keeps it for callers
 * through the generated getter, and logs how many files it holds.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.jgit.commands.GitFilesLookupCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;

import lombok.Getter;

@Getter
public class CollectFilesLookupProc extends GitWorkProc<GitFilesLookup> {

    private static final String GIT_FILES_LOOKUP_INFO_FMT =
            "Collected %s git-files for physical path resolution";

    private GitFilesLookup filesLookup;

    public CollectFilesLookupProc(GitController controller) {
        super(controller);
    }

    @Override
    public boolean execute() {
        // Replaced on every run, and the run always reports success.
        filesLookup = new GitFilesLookupCommand(getGitRepo()).run();
        getGitWorkMonitor().addInfo(
                String.format(GIT_FILES_LOOKUP_INFO_FMT, filesLookup.getSize()), true);
        return true;
    }
}
