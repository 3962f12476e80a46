/*
 * Turns git data into log text: toString picks, by log level, between a one-line summary of counts
 * and the full json, and both printers hold no state and are shared as constants.
 */
package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.Printer;

/**
 * Log forms of the git data: a summary (counts) and, for debug, the full json.
 */
public class GitDataPrinter {
    public static final Printer<GitServiceApiTypes.GitData> GIT_DATA_SHORT_PRINTER = new GitDataShortPrinter();
    public static final Printer<GitServiceApiTypes.GitData> GIT_DATA_FULL_PRINTER = new GitDataFullPrinter();

    /**
     * The full json at DEBUG (and more verbose) levels, the summary otherwise.
     */
    public static String toString(Level level, GitServiceApiTypes.GitData gitData) {
        // Lower ordinals are the more verbose levels, so DEBUG and anything before it get the
        // json; a null level falls back to the summary.
        if (level != null && level.ordinal() <= Level.DEBUG.ordinal()) {
            return GIT_DATA_FULL_PRINTER.toString(gitData);
        }
        return GIT_DATA_SHORT_PRINTER.toString(gitData);
    }

    public static class GitDataShortPrinter implements Printer<GitServiceApiTypes.GitData> {
        @Override
        public String toString(GitServiceApiTypes.GitData gitData) {
            if (gitData == null) {
                return "null";
            }
            // Counts diff files over all modules, e.g. modules with 3 and 2 files give diff
            // files:5; with no buildDiff the count stays 0.
            int filesCount = 0;
            if (gitData.getBuildDiff() != null) {
                for (GitDiffsTypes.ModuleFiles module : gitData.getBuildDiff().getModules()) {
                    filesCount += module.getFiles().size();
                }
            }
            // buildDiff prints through its own toString, which shows refCommit, diffDone and the
            // module count rather than the files.
            return String.format("scm:{%s}, commit=%s, commits:%s, contributors:%s, buildDiff:{%s}, diff files:%s",
                    gitData.getScmData(),
                    gitData.getHeadCommit(),
                    gitData.getCommitDetails().size(),
                    gitData.getContributors().size(),
                    gitData.getBuildDiff(),
                    filesCount);
        }
    }

    public static class GitDataFullPrinter implements Printer<GitServiceApiTypes.GitData> {
        @Override
        public String toString(GitServiceApiTypes.GitData gitData) {
            return JsonObjectMapper.toJson(gitData, true);
        }
    }
}
