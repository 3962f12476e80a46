/*
 * Holds one rule group after aggregation: the class-name, include and exclude patterns, each
 * merged into a single regular expression string, with toString rendering it as JSON.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AggregatedGroupRules {
    private String classNamesRegex;
    private String includesRegex;
    private String excludesRegex;

    @Override
    public String toString() {
        return JsonObjectMapper.toJson(this);
    }
}
