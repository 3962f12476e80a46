package io.velradex.onpremise.agents.infra.git.api;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The hunks of one file in a 'git diff -U0' output: for each, the lines of the reference version it
 * replaces and the lines of the HEAD version it brings ("@@ -deletedStart,deletedCount
 * +addedStart,addedCount @@").
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileDiffRanges {
    /**
     * The path in the HEAD version.
     */
    private String fileName;
    /**
     * Stays empty for a file whose diff has no hunk headers.
     */
    private List<DiffRanges> diffRanges = new ArrayList<>();

    /**
     * The parser adds the hunks after creating the entry.
     */
    public FileDiffRanges(String fileName) {
        this.fileName = fileName;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DiffRanges {
        /**
         * Example: "@@ -10,2 +10,3 @@" gives deleted {10, 2} and added {10, 3}.
         */
        private LinesRange deleted;
        private LinesRange added;
    }

    /**
     * A count of 0 means no line: for an empty range git gives the line before the change as start.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LinesRange {
        private int start;
        private int count;
    }
}
