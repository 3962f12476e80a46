/*
 * Collects changed line ranges per file from a git diff against the merge base of the reference,
 * with no context lines and with renames matched at 50% similarity. Instead of using the base
 * class's per-line loop, readCliOutput hands this command to GitDiffRangesParser as its input. The
 * parser pulls raw lines through readLine and passes back the lines it keeps through
 * notifyRelevantLine. The parsed ranges are then added to the discovery data.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges;
import io.velradex.onpremise.agents.infra.git.cli.rangesparser.GitDiffRangesParser;
import io.velradex.onpremise.agents.infra.git.cli.rangesparser.InputProvider;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.SneakyThrows;

@Data
@EqualsAndHashCode(callSuper = true)
public class GitDiffRangesCliCommand extends GitDataDiscoveryCliCommand implements InputProvider {
    private GitDiffRangesParser diffRangesParser = new GitDiffRangesParser(getGitWorkMonitor());
    /**
     * Set only by readCliOutput; calling readLine before that fails with a NullPointerException.
     */
    private BufferedReader reader;
    List<FileDiffRanges> filesDiffRanges;

    public GitDiffRangesCliCommand(GitRepo gitRepo, GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        super(gitRepo, gitDiscoveryData, configuration);
    }

    @Override
    protected String getGitCliArgs() {
        // Lowercase a and d in --diff-filter exclude added and deleted files, and -U0 makes each
        // hunk header give the exact changed lines.
        return String.format("diff %s...HEAD --no-merges -M50 -U0 --diff-filter=ad", getReferenceId());
    }

    @Override
    protected void readCliOutput(InputStreamReader inputStream) {
        reader = new BufferedReader(inputStream);
        filesDiffRanges = diffRangesParser.parse(this);
        updateDiscoveryData();
    }

    protected void updateDiscoveryData() {
        for (FileDiffRanges entry : filesDiffRanges) {
            getGitDiscoveryData().addFileDiffRanges(entry);
        }
    }

    @Override
    protected boolean handleOutputLine(String outputLine) {
        return true;
    }

    @Override
    @SneakyThrows
    public String readLine() {
        // Returns null at end of output; SneakyThrows rethrows an IOException without declaring
        // it.
        return reader.readLine();
    }

    @Override
    public void notifyRelevantLine(String line) {
        accumulateCliOutput(line);
    }

    @Override
    protected void reportResults() {
        if (getConfiguration().isDebugInfoEnabled()) {
            getGitWorkMonitor().addDebug(
                    String.format(
                            "GIT-DIFF-2: cli output (%s lines): %s",
                            getCliOutput().size(),
                            toStringCliOuptput()
                    )
            );
        }
    }

    @Override
    protected String getTmpFileName() {
        return "gitDiffRangersCli";
    }
}
