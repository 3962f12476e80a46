/*
 * Feeds the output of one git log run, line by line, into the shared discovery data. Each call to
 * handleOutputLine passes the parser the commit it last returned. A different object coming back
 * marks a new commit header, which is stored together with its contributor. The same object
 * carrying a file entry ties that file to the current commit's index. Lines must therefore arrive
 * in output order, because currentCommit and currentCommitIndex carry state from one call to the
 * next.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData;
import io.velradex.onpremise.agents.infra.git.cli.parser.GitLogCliOutputParser;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Runs 'git log' from the reference to HEAD (merges left out, with the changed files of each commit):
 * adds each commit and its author to the git data, and the commit's index to each changed file the
 * diff found.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GitLogCliCommand extends GitDataDiscoveryCliCommand {

    private GitLogCliOutputParser outputParser = new GitLogCliOutputParser(getGitWorkMonitor());
    private CommitLineParseData currentCommit;
    /**
     * Index of the last commit stored; it stays -1 until the first commit line has been handled.
     */
    private int currentCommitIndex = -1;

    public GitLogCliCommand(GitRepo gitRepo, GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        super(gitRepo, gitDiscoveryData, configuration);
    }

    @Override
    protected String getGitCliArgs() {
        // The range reference..HEAD lists the commits reachable from HEAD but not from the
        // reference. The --name-status option puts one status-and-path line for each changed file
        // after each commit line.
        return String.format("log %s..HEAD --no-merges --name-status --date=default --pretty=format:%s",
                getReferenceId(), GitCliConstants.COMMIT_LINE_FORMAT);
    }

    @Override
    protected boolean handleOutputLine(String line) {
        CommitLineParseData parsed = outputParser.parseLine(line, currentCommit);
        if (parsed == null) {
            return false;
        }
        // This is an identity comparison, not equals: only an object other than the one passed in
        // is taken as a new commit.
        if (parsed != currentCommit) {
            currentCommit = parsed;
            currentCommitIndex = addCommit(parsed.getCommitParseData());
            return true;
        }
        if (parsed.hasFileDiffs()) {
            CommitLineParseData.FileDiffsParseData fileData = parsed.getFileParseData();
            // Empty file entries are dropped, and a file that addFileCommitIndex rejects is
            // recorded as ignored instead.
            if (!fileData.isEmpty() && !getGitDiscoveryData().addFileCommitIndex(fileData.getFilePath(), currentCommitIndex)) {
                getGitDiscoveryData().putIgnoredFile(fileData.getFilePath());
            }
            parsed.reset();
            return true;
        }
        return false;
    }

    private int addCommit(CommitLineParseData.CommitParseData commitParseData) {
        int contributorIndex = getGitDiscoveryData().getGitData().addContributor(
                new GitFilesTypes.ContributorData(commitParseData.getAuthorName(), commitParseData.getAuthorMail()));
        GitFilesTypes.GitCommitData commitData = commitParseData.getGitCommitData();
        // The contributor index must be set before the commit is added, so that the stored record
        // carries it.
        commitData.setContributorIndex(contributorIndex);
        getGitDiscoveryData().getGitData().addCommitData(commitData);
        return commitData.getIndex();
    }

    @Override
    protected void reportResults() {
        getGitWorkMonitor().addInfo(String.format("git log: %s commits, %s contributors",
                getGitDiscoveryData().getCommitDetails().size(), getGitDiscoveryData().getContributors().size()), true);
        if (getConfiguration().isDebugInfoEnabled()) {
            getGitWorkMonitor().addDebug(String.format("GIT-LOG: cli output (%s lines): %s",
                    getCliOutput().size(), toStringCliOuptput()));
        }
    }

    @Override
    protected String getTmpFileName() {
        return "gitLogCli";
    }
}
