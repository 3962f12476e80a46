/*
 * Template for a git command that gathers file diffs and commit indices into a GitDataRequest. The
 * constructor indexes each logged commit by its position. When the base run calls collectData and
 * the log has commits, the subclass hooks for previous-build diffs and then per-commit diffs fill
 * gitDiffData, which is applied to the request once. Tree files are finalized in either case, then
 * a size summary goes to the work monitor.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitDataRequest;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitDiffDiscoveryData;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitLogData;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitScopeData;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class CollectDiffsCommand extends GitCommand<GitDataRequest> {

    private static Logger LOG = LogFactory.getLogger(CollectDiffsCommand.class);

    private static final String FILES_COMMIT_INDICES = "files commit indices";

    private GitScopeData gitScopeData;
    private GitDataRequest gitData;
    private GitDiffDiscoveryData gitDiffData;
    private GitFileFilter filter = new GitFileFilter();
    /**
     * Keyed by each commit's hex id from getName; subclasses read it through the Lombok getter.
     */
    private Map<String, Integer> commitToIndexMap = new HashMap<String, Integer>();


    public CollectDiffsCommand(GitRepo gitRepo, GitScopeData gitScopeData, GitDataRequest gitData) {
        super(gitRepo);
        this.gitScopeData = gitScopeData;
        this.gitData = gitData;
        // Diff accumulation is seeded with the request's tree files.
        this.gitDiffData = new GitDiffDiscoveryData(gitData.getTreeFiles());
        // Built here, so the log data on gitScopeData must already be set when the command is
        // constructed.
        this.initCommmitToIndexMap();
    }

    private void initCommmitToIndexMap() {
        if (getGitLogData().isEmpty()) {
            return;
        }
        // Positions follow getRawCommits order: the first commit maps to 0, the third to 2, and a
        // repeated id keeps its last position.
        int commitIndex = 0;
        for (RevCommit currentCommit : this.getGitLogData().getRawCommits()) {
            commitToIndexMap.put(currentCommit.getName(), commitIndex);
            commitIndex++;
        }
    }

    @Override
    protected GitDataRequest collectData() {
        if (getGitLogData().isEmpty()) {
            LOG.info("Skipped collecting diffs - no commits for compare");
        } else {
            LOG.debug("Collecting git diffs and commit indices ...");
            // Previous-build diffs are gathered before per-commit diffs, both into the shared
            // gitDiffData.
            this.collectDiffsFromPrevBuild();
            this.collectCommitsDiffs();
            // Applied only after both hooks have run, so the request receives the combined diff
            // map and CLI flag.
            gitData.applyGitDiffData(gitDiffData.getGitDiffsFileMap(), gitDiffData.isGitCliDone());
        }

        // Runs on both branches, including when there are no commits to compare.
        this.finalizeTreeFiles();
        getGitWorkMonitor().addInfo(String.format("tree-files size:%s, diff-files %s, diffCliDone=%s",
                gitData.getTreeFiles().size(),
                (gitData.getBuildDiff().getFiles() != null) ? "size:" + gitData.getBuildDiff().getFiles().size() : "weren't collected",
                gitData.getBuildDiff().isDiffDone()), true);
        return gitData;
    }

    @Override
    protected String getErrorMsg() {
        // Appended to GIT_COLLECT_ERR by run, giving "Failed to collect git files commit indices".
        return FILES_COMMIT_INDICES;
    }

    protected GitLogData getGitLogData() {
        return this.gitScopeData.getGitLogData();
    }

    protected abstract void collectDiffsFromPrevBuild();

    protected abstract void collectCommitsDiffs();

    protected abstract void finalizeTreeFiles();

}
