/*
 * Drives the line-by-line parse of git log output. Each line is first tried as a commit header; if
 * that fails, it is treated as a file-change line that belongs to the current commit.
 */
package io.velradex.onpremise.agents.infra.git.cli.parser;

import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData.CommitParseData;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class GitLogCliOutputParser {

    static final String WRONG_NUMBER_OF_TOKENS_ERROR = "wrong number of tokens";

    private CommitLineParser commitLineParser;

    private FileDiffsParser fileDiffsParser;

    public GitLogCliOutputParser(GitWorkMonitor gitWorkMonitor) {

        this.commitLineParser = new CommitLineParser(gitWorkMonitor);
        this.fileDiffsParser = new FileDiffsParser(gitWorkMonitor);
    }

    /**
     * Returns the state to pass in with the next line. Empty input returns the given state
     * unchanged. A commit line returns a new instance and leaves the old one with the caller. A
     * file line that arrives while the state is still null is dropped.
     */
    public CommitLineParseData parseLine(String inputLine, CommitLineParseData commitLineParseData) {
        if (StringUtils.isNullOrEmpty(inputLine))
            return commitLineParseData;

        CommitParseData nextCommitData = commitLineParser.parse(inputLine);
        if (nextCommitData != null) {
            return new CommitLineParseData(nextCommitData);
        }

        if (commitLineParseData != null) {
            // Replaces any earlier file entry. The new value may be null for a malformed line or
            // EMPTY_FILE for a filtered path.
            commitLineParseData.setFileParseData(fileDiffsParser.parse(inputLine));
        }

        return commitLineParseData;
    }
}
