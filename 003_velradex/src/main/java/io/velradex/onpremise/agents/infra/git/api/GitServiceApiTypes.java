/*
 * Groups the response and data types exchanged with a git service. Every response extends
 * SimpleResponse, which carries an optional ErrorInfo, and DataResponse adds a typed payload; the
 * concrete responses print the payload and the error together. GitData gathers a build's SCM data,
 * commits, contributors and diff, and gives each commit and contributor its list position as an
 * index.
 */
package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

public class GitServiceApiTypes {

    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode(callSuper = true)
    public static class DataResponse<T> extends SimpleResponse {

        @Getter @Setter
        private T data;

        /**
         * Prints the payload, then the error in SimpleResponse's form, for example "data=x,
         * error:{code=404, message='y'}".
         */
        public String toStringData() {
            return String.format("data=%s, %s", data, super.toString());
        }

    }

    @NoArgsConstructor
    @EqualsAndHashCode
    public static class SimpleResponse {

        @Getter @Setter
        private ErrorInfo error;

        public SimpleResponse(ErrorInfo error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return String.format("error:{%s}", error);
        }
    }

    @Data
    @NoArgsConstructor
    public static class ErrorInfo{
        private int code;
        private String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            // Without a message the output drops the quoted part and reads, for example, "code=500
            // (no message)".
            if (StringUtils.isNotEmpty(message)) {
                return String.format("code=%s, message='%s'", code, message);
            } else {
                return String.format("code=%s (no message)", code);
            }
        }
    }

    @Data
    @NoArgsConstructor
    public static class GitData {
        private GitFilesTypes.ScmData scmData;

        /**
         * Serialized and read under the JSON name "commit".
         */
        @JsonProperty("commit")
        private String headCommit;

        private List<GitFilesTypes.GitCommitData> commitDetails = new ArrayList<GitFilesTypes.GitCommitData>();

        private List<GitFilesTypes.ContributorData> contributors = new ArrayList<GitFilesTypes.ContributorData>();

        private GitDiffsTypes.BuildDiff buildDiff = new GitDiffsTypes.BuildDiff();

        /**
         * Looks the entry up by equals. A match returns the stored entry's index and leaves the
         * argument's index unset. A new entry takes the next position, so with two contributors
         * stored it gets index 2.
         */
        public int addContributor(GitFilesTypes.ContributorData entry){
            int index = contributors.indexOf(entry);
            if(index == -1){
                index = contributors.size();
                entry.setIndex(index);
                contributors.add(entry);
            }
            return  index;
        }

        /**
         * The first commit added becomes headCommit, replacing any value set earlier, and later
         * commits only append. Each commit's index equals its position in the list.
         */
        public void addCommitData(GitFilesTypes.GitCommitData commitData){
            if(commitDetails.isEmpty()){
                headCommit = commitData.getCommit();
            }
            commitData.setIndex(commitDetails.size());
            commitDetails.add(commitData);
        }

        @Override
        public String toString() {
            return GitDataPrinter.GIT_DATA_SHORT_PRINTER.toString(this);
        }

    }

    @NoArgsConstructor
    public static class GetRefCommitResponse extends  DataResponse<GitFilesTypes.RefCommitData> {

        public GetRefCommitResponse(GitFilesTypes.RefCommitData data){
            setData(data);
        }

        /**
         * Uses the data form instead of DataResponse's generated toString.
         */
        @Override
        public String toString() {
            return toStringData();
        }

    }

    public static class GetGitDataSubmittedResponse extends  DataResponse<GitDataSumbitted> {

        @Override
        public String toString() {
            return toStringData();
        }

    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class GitDataSumbitted {
        private boolean submitted;
    }
}
