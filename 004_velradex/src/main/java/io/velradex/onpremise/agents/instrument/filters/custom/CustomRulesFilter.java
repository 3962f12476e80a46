/*
 * Decides whether a method should be excluded by matching the class name against each aggregated
 * group's class pattern, then the method signature against that group's include and exclude
 * patterns. The aggregated groups are built once in the constructor from the raw rules, and only
 * the first group whose class pattern matches is consulted.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CustomRulesFilter {

    private static Logger LOG = LogFactory.getLogger(CustomRulesFilter.class);

    private CustomMethodExcludeRules customRules;

    private List<AggregatedGroupRules> aggregatedGroupRules;

    public CustomRulesFilter(CustomMethodExcludeRules customerRules) {
        this.customRules = customerRules;
        this.aggregatedGroupRules = CustomRulesProcessor.execute(customerRules);
    }

    public boolean isExcludedMethod(String className, String methodSignature) {
        // With no rules object, or one with no groups, nothing is excluded.
        if (isEmpty()) {
            return false;
        }

        // Groups are tried in list order, so a later group whose class pattern also matches is
        // never used.
        AggregatedGroupRules groupRules = findClassRules(className);

        if (groupRules == null) {
            return false;
        }

        // inclusions take precedence over exclusions
        if (isRegexMatch(groupRules.getIncludesRegex(), methodSignature)) {
            LOG.debug("method '{}.{}' matches includes regex - will NOT be excluded", className, methodSignature);
            return false;
        }

        if (isRegexMatch(groupRules.getExcludesRegex(), methodSignature)) {
            LOG.debug("method '{}.{}' will be excluded", className, methodSignature);
            return true;
        }

        // A signature matching neither pattern stays instrumented.
        return false;
    }

    public boolean isEmpty() {
        return customRules == null || customRules.isEmpty();
    }

    protected AggregatedGroupRules findClassRules(String className) {
        for (AggregatedGroupRules group : aggregatedGroupRules) {
            if (isRegexMatch(group.getClassNamesRegex(), className)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Pattern.matches compiles the pattern on every call and requires the whole value to match,
     * not a substring. An empty pattern matches only an empty value, so a group with no includes
     * or no excludes has no effect on that side.
     */
    private boolean isRegexMatch(String pattern, String value) {
        return Pattern.matches(pattern, value);
    }

}
