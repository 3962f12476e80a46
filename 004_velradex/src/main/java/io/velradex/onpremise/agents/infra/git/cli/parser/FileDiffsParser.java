/*
 * Parses one tab-separated name-status line into a FileDiffsParseData holding the change type, the
 * path and, for renames, the previous path. A line with too few columns gives a warning and null.
 * A path rejected by GitFileFilter gives the shared EMPTY_FILE marker, so callers can tell a
 * filtered file from a malformed line.
 */
package io.velradex.onpremise.agents.infra.git.cli.parser;

import static io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus.added;
import static io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus.deleted;
import static io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus.modified;
import static io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus.renamed;
import static io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus.renamedAndModified;

import io.velradex.onpremise.agents.infra.git.cli.commands.GitCliConstants;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData.FileDiffsParseData;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FileDiffsParser extends LineParser<FileDiffsParseData> {

    private static GitFileFilter filter = new GitFileFilter();

    public FileDiffsParser(GitWorkMonitor gitWorkMonitor) {
        super(gitWorkMonitor);
    }

    /*
        Should answer to types:
        M	modified.java
        R100	path_prefix/renamed_before.java	path_prefix/renamed_after.java
    */

    @Override
    public FileDiffsParseData parse(String line) {
        FileDiffsParseData result;
        String[] columns = line.split("\t");
        if (columns.length >= GitCliConstants.DIFF_MSG_TOKENS_MIN) {
            // In a rename line columns[1] is the old path, so the filter decides on the path as it
            // was before the rename.
            if (filter.match(columns[1])) {
                // Two columns mean status and path; three mean status, old path and new path. For
                // example "R100\ta/old.java\ta/new.java" gives fileName a/new.java and oldFileName
                // a/old.java.
                if (columns.length == 2) {
                    result = classifyDiff(columns[0], columns[1], null);
                } else {
                    result = classifyDiff(columns[0], columns[2], columns[1]);
                }
            } else {
                result = FileDiffsParseData.EMPTY_FILE;
            }
        }
        else {
            addSkipLineWarning(line, GitLogCliOutputParser.WRONG_NUMBER_OF_TOKENS_ERROR);
            result = null;
        }

        return result;
    }

    /**
     * Only the first letter of the status decides the type. Any other letter, such as C or T,
     * falls through and returns null.
     */
    protected FileDiffsParseData classifyDiff(String diff, String fileName, String oldFileName) {
        FileDiffsParseData ret = null;

        if (diff.startsWith("A")) {
            ret = new FileDiffsParseData(added, fileName);
        }
        else if (diff.startsWith("D")) {
            ret = new FileDiffsParseData(deleted, fileName);
        }
        else if (diff.startsWith("M")) {
            ret = new FileDiffsParseData(modified, fileName);
        }
        else if (diff.startsWith("R")) {
            // Git follows R with a similarity percentage, so R100 is a pure rename, while R087
            // also changed content. contains("100") looks for those digits anywhere in the status
            // string.
            if (diff.contains("100")) {
                ret = new FileDiffsParseData(renamed, fileName, oldFileName);
            }
            else {
                ret = new FileDiffsParseData(renamedAndModified, fileName, oldFileName);
            }
        }

        return ret;
    }
}
