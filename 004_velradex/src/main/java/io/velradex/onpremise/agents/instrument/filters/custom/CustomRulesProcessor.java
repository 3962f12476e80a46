/*
 * Turns raw rule groups into aggregated ones, where each list of patterns collapses into one
 * alternation string. For each group a converter escapes brackets in the regex lists and nested
 * class names through CustomRegexEscaper, and substitutes a match-all pattern when no class names
 * are given. It then merges exact entries, quoted literally, with regex entries into one include
 * and one exclude expression. The output keeps the group order of the input.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.experimental.UtilityClass;

@UtilityClass
public final class CustomRulesProcessor {

    private static Logger LOG = LogFactory.getLogger(CustomRulesProcessor.class);

    protected static final String PIPE = "|";

    protected static final String VALUE_FMT = "(%s)";

    protected static final String WILDCARD = ".*";


    public static List<AggregatedGroupRules> execute(CustomMethodExcludeRules customerRules) {
        // A null rules object yields an empty list, which leaves the filter with no groups to
        // match.
        List<AggregatedGroupRules> aggregatedRules = new ArrayList<>();

        if(customerRules != null) {
            for (CustomMethodExcludeRules.GroupRules groupRules : customerRules.getGroups()) {
                aggregatedRules.add(convertGroupRules(groupRules));
            }
            LOG.info("created custom exclude aggregated rules:{}", aggregatedRules);
        }

        return aggregatedRules;
    }

    protected static AggregatedGroupRules convertGroupRules(CustomMethodExcludeRules.GroupRules groupRules) {
        return new GroupRulesConverter(groupRules).convert();
    }

    // Joins the patterns into one alternation; exact patterns are quoted literally
    protected static String mergePatterns(List<String> patterns, boolean isExactMatch) {
        if (patterns == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        boolean isFirst = true;
        // Each entry is wrapped in parentheses, and entries are separated by a pipe. For example,
        // exact ["a.b", "c"] becomes "(\Qa.b\E)|(\Qc\E)", while regex ["get.*"] becomes "(get.*)".
        // An empty list gives "", just as null does.
        for (String p : patterns) {
            if (!isFirst) {
                builder.append(PIPE);
            } else {
                isFirst = false;
            }

            if (isExactMatch) {
                builder.append(String.format(VALUE_FMT, Pattern.quote(p)));
            } else {
                builder.append(String.format(VALUE_FMT, p));
            }
        }

        return builder.toString();
    }

    protected static String mergeExactAndRegexPatterns(List<String> exactPatterns, List<String> regexPatterns) {
        return joinRegexes(mergePatterns(exactPatterns, true), mergePatterns(regexPatterns, false));
    }

    /**
     * Joins two alternations with a pipe, dropping either side when it is null or empty so no
     * empty alternative is added; two empty inputs give "".
     */
    protected static String joinRegexes(String string1, String string2) {
        if (StringUtils.isNullOrEmpty(string1)) {
            return replaceByEmptyStringIfNull(string2);
        }
        if (StringUtils.isNullOrEmpty(string2)) {
            return replaceByEmptyStringIfNull(string1);
        }

        return string1 + PIPE + string2;
    }

    private static String replaceByEmptyStringIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Holds per-group working state while converting; one converter is created for each group.
     */
    @Data
    static class GroupRulesConverter {
        private CustomMethodExcludeRules.GroupRules groupRules;
        private List<String> classNames;
        private List<String> escapedIncludesRegexes;
        private List<String> escapedExcludesRegexes;

        GroupRulesConverter(CustomMethodExcludeRules.GroupRules groupRules) {
            this.groupRules = groupRules;
        }

        AggregatedGroupRules convert() {
            // Normalization must run first because the merges below read the escaped lists and
            // class names it fills in. A null regex list leaves its escaped field null, which
            // mergePatterns turns into "".
            prepareNormalizedInput();
            return new AggregatedGroupRules(
                    mergePatterns(classNames, false),
                    mergeExactAndRegexPatterns(groupRules.getIncludesExact(), escapedIncludesRegexes),
                    mergeExactAndRegexPatterns(groupRules.getExcludesExact(), escapedExcludesRegexes)
            );
        }

        private void prepareNormalizedInput() {
            escapeRulesBrackets();
            // a group without class names applies to every class
            if (!groupRules.hasClassNames()) {
                this.classNames = new ArrayList<>();
                // Merged as "(.*)", this matches every class name.
                classNames.add(WILDCARD);
            } else {
                classNames = CustomRegexEscaper.escapeNestedClassesNames(groupRules.getClassNames());
            }
        }

        private void escapeRulesBrackets() {
            if (groupRules.getIncludesRegex() != null) {
                escapedIncludesRegexes = CustomRegexEscaper.escapeMethodsBrackets(groupRules.getIncludesRegex());
            }

            if (groupRules.getExcludesRegex() != null) {
                escapedExcludesRegexes = CustomRegexEscaper.escapeMethodsBrackets(groupRules.getExcludesRegex());
            }
        }
    }

}
