/*
 * Models a rules document as a list of groups, each naming classes plus exact and regex lists of
 * method patterns to include or exclude. The helper checks treat a null list the same as an empty
 * one, so a group may leave out any of its lists.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class CustomMethodExcludeRules {

    @Data
    @NoArgsConstructor
    public static class GroupRules {
        private List<String> classNames;
        private List<String> includesExact;
        private List<String> includesRegex;
        private List<String> excludesExact;
        private List<String> excludesRegex;

        public GroupRules(List<String> classNames, List<String> includesExact, List<String> includesRegex, List<String> excludesExact, List<String> excludesRegex) {
            this.classNames = classNames;
            this.includesExact = includesExact;
            this.includesRegex = includesRegex;
            this.excludesExact = excludesExact;
            this.excludesRegex = excludesRegex;
        }

        /**
         * The list is created on first use, so a group built with a null classNames list can still
         * receive names.
         */
        public void addClassName(String className) {
            if (classNames == null) {
                classNames = new ArrayList<>();
            }
            classNames.add(className);
        }

        public boolean hasClassNames() {
            return !isEmpty(classNames);
        }

        public boolean hasInclusions() {
            return !isEmpty(includesExact) || !isEmpty(includesRegex);
        }

        public boolean hasExclusions() {
            return !isEmpty(excludesExact) || !isEmpty(excludesRegex);
        }

        private boolean isEmpty(List<String> list) {
            return list == null || list.isEmpty();
        }

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }
    }

    /**
     * Read and written under the JSON key "rules"; it starts as an empty list, so a document
     * without that key yields no groups.
     */
    @JsonProperty("rules")
    private List<GroupRules> groups = new ArrayList<>();

    public boolean isEmpty() {
        return groups.isEmpty();
    }

}
