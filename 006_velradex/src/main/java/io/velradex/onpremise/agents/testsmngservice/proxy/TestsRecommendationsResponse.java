package io.velradex.onpremise.agents.testsmngservice.proxy;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * The flat answer of the test exclusions service: whether test selection is on, whether the
 * recommendations are ready, and the tests to exclude.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestsRecommendationsResponse {

    private boolean testSelectionEnabled;
    private RecommendationSetStatus recommendationSetStatus;
    /**
     * Empty after the no-arg constructor, so an answer without this field yields no exclusions
     * rather than null.
     */
    private List<BaseTestInfo> excludedTests = new ArrayList<>();

    public enum RecommendationSetStatus {
        /**
         * The constant names are the values as read, so renaming one breaks matching that status.
         */
        ready,
        notReady,
        wontBeReady
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BaseTestInfo {
        private String name;
        private String testFramework;
    }
}
