package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonInclude;
import io.velradex.onpremise.agents.infra.git.utils.FileDiffsModifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The 'buildDiff' part of the git data: the files that changed since the reference (ref-commit or
 * pull-request target branch), per module, with the commits and lines that touched them.
 */
public class GitDiffsTypes {

    public enum GitDiffStatus {
        /**
         * The constant names appear as is in the json, so renaming one changes the data sent.
         */
        added, deleted, modified, renamed, renamedAndModified
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class FileDiffs {
        /**
         * Set at creation; touchedLines is only filled for modified and renamed-and-modified
         * files.
         */
        private GitDiffStatus status;
        /**
         * The path before a rename; null for the other statuses.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private String oldPath;
        /**
         * Indexes (in the git data's commit details) of the commits that touched the file.
         */
        private List<Integer> commitIndexes = new ArrayList<>();
        /**
         * The changed line ranges, for modified and renamed-and-modified files.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private List<FileDiffRanges.DiffRanges> touchedLines;

        public FileDiffs(GitDiffStatus status, String oldPath) {
            this.status = status;
            this.oldPath = oldPath;
        }

        /**
         * Keeps first-seen order and drops repeats: adding 3, 1, 3 gives [3, 1]. contains() boxes
         * the int, so values are compared, not positions.
         */
        public void addCommitIndex(int commitIndex) {
            if (!commitIndexes.contains(commitIndex)) {
                commitIndexes.add(commitIndex);
            }
        }

        /**
         * Prints the commit indexes and ranges themselves, so the text grows with the file's
         * history.
         */
        @Override
        public String toString() {
            return String.format("status=%s, oldPath=%s, commits=%s, touchedLines=%s", status, oldPath, commitIndexes, touchedLines);
        }
    }

    /**
     * File path (relative to the repository root, '/' separated) to its diffs, in discovery order.
     */
    public static class FileDiffsMap extends LinkedHashMap<String, FileDiffs> {

        public void putAddedFile(String filePath) {
            // Replaces any entry already kept for the path, losing its commits and ranges.
            put(filePath, new FileDiffs(GitDiffStatus.added, null));
        }

        /**
         * @return false when the file is not in the map or the modifier made no change.
         */
        public <T> boolean updateFile(String filePath, T data, FileDiffsModifier<T> modifier) {
            // The modifier is never called for a path missing from the map.
            FileDiffs fileDiffs = get(filePath);
            return fileDiffs != null && modifier.modify(fileDiffs, data);
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class ModuleFiles {
        private String module;
        /**
         * Starts empty; the two-argument constructor or setter may replace it with any map, null
         * included.
         */
        private FileDiffsMap files = new FileDiffsMap();

        public ModuleFiles(String module, FileDiffsMap files) {
            this.module = module;
            this.files = files;
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class BuildDiff {
        /**
         * The commit the diffs were taken from; the next build's ref-commit.
         */
        private String refCommit;
        /**
         * True once git-diff ran, so an empty module list means "no changes" rather than "not collected".
         */
        private boolean diffDone;
        /**
         * An empty list is only meaningful together with diffDone.
         */
        private List<ModuleFiles> modules = new ArrayList<>();

        @Override
        public String toString() {
            // Prints the number of modules only, keeping log lines short.
            return String.format("refCommit=%s, diffDone=%s, modules=%s", refCommit, diffDone, modules.size());
        }
    }
}
