/*
 * Parses 'git diff -U0' output line by line into a list of FileDiffRanges, one per accepted file
 * in output order. A 'diff --git' line ends the current file, and a '+++' line starts a new one if
 * GitFileFilter accepts its path. Each following hunk header adds a deleted/added range pair to
 * that file. Used lines are reported back to the InputProvider, and '@@' lines that fail the
 * pattern become warnings on the GitWorkMonitor.
 */
package io.velradex.onpremise.agents.infra.git.cli.rangesparser;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the output of 'git diff -U0': for each file of interest (GitFileFilter) the hunks' line
 * ranges. The file is named by its "+++ b/path" line; a hunk by "@@ -start[,count] +start[,count] @@"
 * (a missing count is 1).
 */
public class GitDiffRangesParser {
    private static final String NEW_FILE_PREFIX = "+++ ";
    private static final String NEW_FILE_PATH_PREFIX = "b/";
    private static final String DIFF_HEADER_PREFIX = "diff --git ";
    /**
     * Groups 1 and 3 are the starts and groups 2 and 4 the optional counts; "@@ -10,2 +12,0 @@
     * foo()" gives deleted 10 for 2 and added 12 for 0, while "@@ -5 +5 @@" gives counts of 1.
     */
    private static final Pattern HUNK_HEADER = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@.*");

    private final GitWorkMonitor gitWorkMonitor;
    private final GitFileFilter filter = new GitFileFilter();

    public GitDiffRangesParser(GitWorkMonitor gitWorkMonitor) {
        this.gitWorkMonitor = gitWorkMonitor;
    }

    public List<FileDiffRanges> parse(InputProvider input) {
        List<FileDiffRanges> result = new ArrayList<>();
        FileDiffRanges current = null;
        String line;
        while ((line = input.readLine()) != null) {
            if (line.startsWith(DIFF_HEADER_PREFIX)) {
                // Resetting here keeps the hunks of a rejected file from being added to the
                // previously accepted file.
                current = null;
            } else if (line.startsWith(NEW_FILE_PREFIX)) {
                // A line like "+++ b/src/App.java" yields the path "src/App.java"; a null result
                // means the file is skipped and its hunks are ignored.
                current = startFile(line.substring(NEW_FILE_PREFIX.length()).trim(), result);
                if (current != null) {
                    input.notifyRelevantLine(line);
                }
            } else if (current != null && line.startsWith("@@")) {
                FileDiffRanges.DiffRanges ranges = parseHunkHeader(line);
                if (ranges != null) {
                    current.getDiffRanges().add(ranges);
                    input.notifyRelevantLine(line);
                }
            }
        }
        return result;
    }

    private FileDiffRanges startFile(String path, List<FileDiffRanges> result) {
        if (path.startsWith(NEW_FILE_PATH_PREFIX)) {
            path = path.substring(NEW_FILE_PATH_PREFIX.length());
        }
        if (!GitFileFilter.isPathDefined(path) || !filter.match(path)) {
            return null;
        }
        FileDiffRanges fileRanges = new FileDiffRanges(path);
        result.add(fileRanges);
        return fileRanges;
    }

    private FileDiffRanges.DiffRanges parseHunkHeader(String line) {
        Matcher matcher = HUNK_HEADER.matcher(line);
        if (!matcher.matches()) {
            gitWorkMonitor.addWarning(String.format("Skipping git-diff line '%s' - reason: not a hunk header", line));
            return null;
        }
        return new FileDiffRanges.DiffRanges(
                new FileDiffRanges.LinesRange(Integer.parseInt(matcher.group(1)), count(matcher.group(2))),
                new FileDiffRanges.LinesRange(Integer.parseInt(matcher.group(3)), count(matcher.group(4))));
    }

    private static int count(String value) {
        // A count that git leaves out means a single line.
        return value == null ? 1 : Integer.parseInt(value);
    }
}
