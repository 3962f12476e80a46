/*
 * Collects the results of one git discovery. GitDiscoveryData stores per-file diffs in a
 * FileDiffsMap keyed by path and mirrors each file's status into GitDebugData. For renames it also
 * keeps an old-to-new path map, so later lookups by the old path reach the renamed entry. That
 * only works if putFile has already run for the file, so it must come before addFileCommitIndex.
 * Once the files are gathered, addDicoveredFilesToBuildDiffs publishes them under the single
 * module "all" in the GitData build diff.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

public class GitCommandInternalTypes {

    /**
     * All collected git information, with additional information for debugging
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    public static class GitDiscoveryData {
        private static final String DEFAULT_MODULE = "all";

        private String referenceId;

        // The collected result data
        private GitServiceApiTypes.GitData gitData;

        // Additional info for debugging
        private GitDebugData debugData = new GitDebugData();

        // Holds a map of old-name to new-name files (in case of renamed file)
        private Map<String,String> oldToNewFileNames= new HashMap<>();

        private GitDiffsTypes.FileDiffsMap files = new GitDiffsTypes.FileDiffsMap();

        public GitDiscoveryData() {
            this(DEFAULT_MODULE);
        }

        /**
         * Starts with an empty GitData. referenceId stays null until it is set.
         */
        public GitDiscoveryData(String gitFolder) {
            this.gitData = new GitServiceApiTypes.GitData();
        }

        /**
         * Stores the diff first, then records the path in the debug set that matches its status.
         * Statuses not listed in the switch are only stored in files. The switch runs on an enum,
         * so a null status throws NullPointerException after the put.
         */
        public void putFile(String filePath, GitDiffsTypes.FileDiffs fileDifs) {
            files.put(filePath, fileDifs);

            switch(fileDifs.getStatus()) {
                case added:
                    debugData.addedFile(filePath);
                    break;
                case deleted:
                    debugData.deletedFile(filePath);
                    break;
                case modified:
                    debugData.modifiedFile(filePath);
                    break;
                case renamed:
                    debugData.renamedFile(filePath, fileDifs.getOldPath());
                    // Keyed by old path, so renaming a/Old.java to b/New.java maps "a/Old.java" to
                    // "b/New.java".
                    oldToNewFileNames.put(fileDifs.getOldPath(), filePath);
                    break;
                case renamedAndModified:
                    debugData.renamedAndModifiedFile(filePath, fileDifs.getOldPath());
                    oldToNewFileNames.put(fileDifs.getOldPath(), filePath);
                    break;
                default:
                    break;
            }
        }

        /**
         * Ignored files go only into the debug set, never into files, so they never reach the
         * build diff.
         */
        public void putIgnoredFile(String filePath) {
            debugData.getIgnoredInLogFiles().add(filePath);
        }

        /**
         * Resolves a renamed path first, so commit index 3 reported for "a/Old.java" is added to
         * the "b/New.java" entry. Only one rename step is followed. The modifier always returns
         * true, so the result is whatever updateFile reports, for example when no entry exists.
         */
        public boolean addFileCommitIndex(String filePath, Integer commitIndex) {
            String actualFilePath = getNewNameIfFileRenamed(filePath);

            return files.updateFile(actualFilePath, commitIndex, new FileDiffsModifier<Integer>(){
                @Override
                public boolean modify(GitDiffsTypes.FileDiffs fileDiffs, Integer commitIndex) {
                    fileDiffs.addCommitIndex(commitIndex);
                    return true;
                }
            });
        }

        /**
         * Looks up the file under the name carried by fileRanges as given, with no rename
         * resolution. The whole range list is handed to setTouchedLines.
         */
        public boolean addFileDiffRanges(FileDiffRanges fileRanges) {
            return files.updateFile(fileRanges.getFileName(), fileRanges.getDiffRanges(), new FileDiffsModifier<List<FileDiffRanges.DiffRanges>>(){
                @Override
                public boolean modify(GitDiffsTypes.FileDiffs fileDiffs, List<FileDiffRanges.DiffRanges> data) {
                    fileDiffs.setTouchedLines(data);
                    return true;
                }
            });
        }

        // In case the file was renamed, return the new name
        private String getNewNameIfFileRenamed(String filePath) {
            String newName = oldToNewFileNames.get(filePath);
            return newName != null ? newName : filePath;
        }

        /**
         * Each call adds another ModuleFiles named "all" to the module list.
         */
        public void addDicoveredFilesToBuildDiffs() {
            gitData.getBuildDiff().getModules().add(new GitDiffsTypes.ModuleFiles(DEFAULT_MODULE, files));
        }

        /**
         * Sets the same build-diff flag that isDiffDone reads.
         */
        public void setDiffDone() {
            gitData.getBuildDiff().setDiffDone(true);
        }

        public List<GitFilesTypes.GitCommitData> getCommitDetails() {
            return gitData.getCommitDetails();
        }

        public List<GitFilesTypes.ContributorData> getContributors() {
            return gitData.getContributors();
        }

        public boolean isDiffDone() {
            return gitData.getBuildDiff().isDiffDone();
        }

        public boolean isFilesEmpty() {
            return files.isEmpty();
        }

        /**
         * All three types print through InternalTypesPrinter rather than a generated toString.
         */
        public String toString() {
            return InternalTypesPrinter.toString(this);
        }

    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class GitDebugData {
        private FilesDebugData filesDebugData;

        private Set<String> ignoredInLogFiles;

        public GitDebugData() {
            filesDebugData = new FilesDebugData();
            ignoredInLogFiles = new HashSet<>();
        }

        public void addedFile(String path) {
            filesDebugData.addedFiles.add(path);
        }

        public void deletedFile(String path) {
            filesDebugData.deletedFiles.add(path);
        }

        public void modifiedFile(String path) {
            filesDebugData.modifiedFiles.add(path);
        }

        /**
         * Keyed new to old, the reverse of GitDiscoveryData's oldToNewFileNames.
         */
        public void renamedFile(String newPath, String oldPath) {
            filesDebugData.renamedFiles.put(newPath, oldPath);
        }

        public void renamedAndModifiedFile(String newPath, String oldPath) {
            filesDebugData.renamedAndModifiedFiles.put(newPath, oldPath);
        }

        public String toString() {
            return InternalTypesPrinter.toString(this);
        }
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class FilesDebugData {
        /**
         * Package-private so GitDebugData can add entries to these sets directly.
         */
        Set<String> addedFiles = new HashSet<>();
        Set<String> deletedFiles = new HashSet<>();
        Set<String> modifiedFiles = new HashSet<>();
        Map<String, String> renamedFiles = new HashMap<>();
        Map<String, String> renamedAndModifiedFiles = new HashMap<>();

        public void clear() {
            addedFiles.clear();
            deletedFiles.clear();
            modifiedFiles.clear();
            renamedFiles.clear();
            renamedAndModifiedFiles.clear();
        }

        /**
         * True only when all five collections are empty. The ignored-files set lives in
         * GitDebugData and is not checked here.
         */
        public boolean isEmpty() {
            return addedFiles.isEmpty() &&
                    deletedFiles.isEmpty() &&
                    modifiedFiles.isEmpty() &&
                    renamedFiles.isEmpty() &&
                    renamedAndModifiedFiles.isEmpty();
        }

        public String toString() {
            return InternalTypesPrinter.toString(this);
        }
    }
}
