/*
 * Holds the parse state for one commit from git log output: the commit header taken from its
 * header line, plus only the latest file-change line seen under it. GitLogCliOutputParser creates
 * a new instance for each commit header. Each file line overwrites fileParseData rather than
 * adding to it, so the file entry has to be read after every line; reset() clears it.
 */
package io.velradex.onpremise.agents.infra.git.cli.parser;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.GitCommitData;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CommitLineParseData {
    private CommitParseData commitParseData;
    private FileDiffsParseData fileParseData;

    public CommitLineParseData(CommitParseData commitParseData) {
        this.commitParseData = commitParseData;
    }

    public void setFileDiffsParseData(FileDiffsParseData fileParseData){
        this.fileParseData = fileParseData;
    }

    public String getCommit() {
        return commitParseData != null? commitParseData.getCommit(): null;
    }

    public boolean hasCommit() {
        return getCommit() != null;
    }

    /**
     * Compares commit hashes ignoring case. The result is false when other is null, when other has
     * no commit, or when this instance has no commit, because equalsIgnoreCase(null) returns
     * false.
     */
    public boolean isSameCommit(CommitLineParseData other) {
        return other != null &&
                other.getCommit() != null &&
                other.getCommit().equalsIgnoreCase(getCommit());
    }

    public boolean hasFileDiffs() {
        return fileParseData != null;
    }

    public void reset() {
        fileParseData = null;
    }

    @Data
    public static class FileDiffsParseData {

        /**
         * One shared marker returned for files that the filter rejects. Both of its fields are
         * null, so isEmpty() is true for it.
         */
        public static FileDiffsParseData EMPTY_FILE = new FileDiffsParseData();

        private String filePath;
        private FileDiffs fileDiffs;


        public FileDiffsParseData(GitDiffStatus status, String filePath) {
            this(status,filePath,null);
        }

        /**
         * Only renames pass an oldPath; the two-argument constructor passes null for added,
         * deleted and modified entries.
         */
        public FileDiffsParseData(GitDiffStatus status, String filePath, String oldPath) {
            this.fileDiffs = new FileDiffs(status, oldPath);
            this.filePath = filePath;
        }

        private FileDiffsParseData(){}

        public boolean isEmpty() {
            return filePath == null && fileDiffs == null;
        }

        @Override
        public String toString() {
            return String.format("filePath=%s, %s",filePath,fileDiffs);
        }
    }

    @Data
    public static class CommitParseData {
        private GitCommitData gitCommitData;
        private String authorName;
        private String authorMail;

        public CommitParseData(String commit, String authorName, String authorMail,
                               long authorDate, long committerDate, String message) {
            // Both dates arrive as epoch milliseconds, produced by CommitLineParser from the
            // header line.
            this.gitCommitData = new GitCommitData(commit, authorDate, committerDate, message, -1);
            this.authorName = authorName;
            this.authorMail = authorMail;
        }

        public String getCommit() {
            return gitCommitData != null? gitCommitData.getCommit(): null;
        }
    }
}
