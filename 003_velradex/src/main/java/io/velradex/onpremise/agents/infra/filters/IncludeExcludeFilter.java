package io.velradex.onpremise.agents.infra.filters;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Accepts a value that matches the include patterns (all values when none are given) and none of
 * the exclude patterns; exclusion wins. Patterns are comma-separated wildcards (see
 * {@link WildcardPattern}).
 */
public class IncludeExcludeFilter {

    private final WildcardPattern includePattern;
    private final WildcardPattern excludePattern;

    public IncludeExcludeFilter(String include, String exclude) {
        // Null or empty include lets every value pass. Null or empty exclude rejects none.
        this.includePattern = StringUtils.isNullOrEmpty(include) ? null : new WildcardPattern(include);
        this.excludePattern = StringUtils.isNullOrEmpty(exclude) ? null : new WildcardPattern(exclude);
    }

    /**
     * Filters a class or file path as a package name: its '/' and '\' separators are read as dots,
     * so "com/acme/A.class" is matched as "com.acme.A.class".
     */
    public boolean filter(String value) {
        return filter(value, true);
    }

    /**
     * @param asPackageName true to read path separators as dots, false to match the value as is
     */
    public boolean filter(String value, boolean asPackageName) {
        if (value == null) {
            // Null never passes, even with no patterns.
            return false;
        }
        // Both separators are mapped, so Windows paths match the same patterns.
        String candidate = asPackageName ? value.replace('/', '.').replace('\\', '.') : value;
        // Checked first, so a value matching both patterns is rejected.
        if (excludePattern != null && excludePattern.matches(candidate)) {
            return false;
        }
        return includePattern == null || includePattern.matches(candidate);
    }
}
