/*
 * Groups the value types that describe git data: file tree entries, reference commits,
 * contributors, commits, diff statuses and repository SCM settings. Most are mutable beans whose
 * getters, setters and no-arg constructors come from Lombok. TreeFileData and GitCommitData link
 * to other records through plain integer indices, not object references. ContributorData and
 * GitCommitData each carry an index field of their own, which their equality ignores. NONE_SCM is
 * a shared ScmData built with the no-arg constructor, so its type is none and its URL is null.
 */
package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.onpremise.agents.infra.git.configuration.ScmSettings;
import io.velradex.onpremise.agents.infra.git.utils.GitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

public class GitFilesTypes {
    public static ScmData NONE_SCM = new ScmData();

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class TreeFileData {
        private String hash;
        /**
         * Starts as an empty list, so addCommitIndex can append at once. A setter call can replace
         * the list, and if it is replaced with null, the next append throws NullPointerException.
         */
        private List<Integer> commitIndices = new ArrayList<Integer>();

        public TreeFileData(String hash) {
            this.hash = hash;
        }

        public void addCommitIndex(int index) {
            this.commitIndices.add(index);
        }

        @Override
        public String toString() {
            return String.format("hash=%s, commits:[%s]", hash, toString(commitIndices));
        }

        /**
         * Writes ", " before every entry after the first. For a hash h with indices [3, 7],
         * toString gives "hash=h, commits:[3, 7]", and an empty list gives "commits:[]".
         */
        private String toString(List<Integer> commits) {
            StringBuilder buf = new StringBuilder();
            int loopCtr = 0;
            for (int entry : commits) {
                if (++loopCtr > 1) buf.append(", ");
                buf.append(entry);
            }
            return buf.toString();
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class RefCommitData {
        private String commit;
        /**
         * The field is package-private, but the class-level Lombok annotations still generate
         * isSendFullData and setSendFullData and include it in equals and hashCode.
         */
        boolean sendFullData = false;


        public RefCommitData(String commit, boolean sendFullData) {
            this.commit = commit;
            this.sendFullData = sendFullData;
        }

        @Override
        public String toString() {
            return String.format("ref-commit=%s, sendFullData=%s", GitUtils.shortId(this.commit), this.sendFullData);
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    public static class ContributorData {
        private int index;
        private String name;
        private String email;

        public ContributorData(String name, String email) {
            this.name = name;
            this.email = email;
        }

        /**
         * Equality and hashing use only email and name. Two instances that differ only in index
         * are equal and collapse to one entry as HashSet members or HashMap keys.
         */
        @Override
        public int hashCode() {
            return Objects.hash(email, name);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            ContributorData other = (ContributorData) obj;
            return Objects.equals(email, other.email) && Objects.equals(name, other.name);
        }

        @Override
        public String toString() {
            return String.format("index=%s, name=%s, email=%s", index, name, email);
        }
    }


    @Getter
    @Setter
    @NoArgsConstructor
    public static class GitCommitData {
        private int index;
        private String commit;
        private long authorDate;
        private long committerDate;
        private String title;
        private int contributorIndex;

        public GitCommitData(String commit, long authorDate, long committerDate, String title, int contributorIndex) {
            this.commit = commit;
            this.authorDate = authorDate;
            this.committerDate = committerDate;
            this.title = title;
            this.contributorIndex = contributorIndex;
        }

        @Override
        public String toString() {
            return String.format("index=%s, commit=%s, authorDate=%s, committerDate=%s, title=%s, contributorIndex=%s",
                    index, commit, authorDate, committerDate, title, contributorIndex);
        }

        /**
         * As in ContributorData, index is left out of hashCode and equals. Commits with the same
         * hash, dates, title and contributorIndex are equal whatever their index.
         */
        @Override
        public int hashCode() {
            return Objects.hash(authorDate, commit, committerDate, contributorIndex, title);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            GitCommitData other = (GitCommitData) obj;
            return authorDate == other.authorDate && Objects.equals(commit, other.commit)
                    && committerDate == other.committerDate && contributorIndex == other.contributorIndex
                    && Objects.equals(title, other.title);
        }

    }

    public enum GitDiffStatus {
        /**
         * The constants are lowercase, so name() and toString() give the same lowercase words,
         * e.g. renamedAndModified.
         */
        added, deleted, modified, renamed, renamedAndModified;
    }

    public enum ScmType {
        git, none;

        /**
         * Follows declaration order and returns "[git, none]".
         */
        public static String valuesToString() {
            return Arrays.toString(ScmType.values());
        }
    }

    /**
     * All five fields take part in the generated equals and hashCode. An instance therefore equals
     * NONE_SCM only while every field still holds its default.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class ScmData {
        /**
         * An instance built with the no-arg constructor keeps type none and a null URL. Both URL
         * constructors switch the type to git.
         */
        private String repositoryUrl = null;
        private ScmType type = ScmType.none;
        private String provider;
        private String version;
        private String baseUrl;

        public ScmData(String repositoryUrl) {
            this.repositoryUrl = repositoryUrl;
            this.type = ScmType.git;
        }

        public ScmData(String repositoryUrl, ScmSettings settings) {
            this(repositoryUrl);
            applyScmSettings(settings);
        }

        /**
         * Copies the three settings onto this instance through its setters. A null settings
         * argument throws NullPointerException from the first call.
         */
        private void applyScmSettings(ScmSettings settings) {
            this.setProvider(settings.getGitProvider());
            this.setVersion(settings.getVersion());
            this.setBaseUrl(settings.getBaseUrl());
        }

        @Override
        public String toString() {
            return String.format("repositoryUrl=%s, type=%s, provider=%s, version=%s, baseUrl=%s",
                    repositoryUrl, type, provider, version, baseUrl);
        }

    }
}
