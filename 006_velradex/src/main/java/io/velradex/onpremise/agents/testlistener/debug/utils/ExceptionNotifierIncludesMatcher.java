/*
 * Decides which classes and methods are selected, using an includes string such as
 * "com.a.*:run,stop;com.b.Foo". The constructor parses the string once into a map from class
 * wildcard pattern to a set of method wildcard patterns. Both query methods take the first map
 * entry whose class pattern matches and use only that entry's method patterns. Entries are checked
 * in HashMap order.
 */
package io.velradex.onpremise.agents.testlistener.debug.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ExceptionNotifierIncludesMatcher {
    private static final Logger LOGGER = LogFactory.getLogger(ExceptionNotifierIncludesMatcher.class);
    public static final String PATTERNS_SEPARATOR = ";";
    public static final String CLASS_NAME_METHOD_PATTERNS_SEPARATOR = ":";
    public static final String METHOD_PATTERNS_SEPARATOR = ",";
    private final Map<String, Collection<String>> includesMap;

    public ExceptionNotifierIncludesMatcher(String includes) {
        includesMap = parseToMap(includes);
    }

    public boolean isClassMatched(String className) {
        Collection<String> methodsPatterns = getMethodsPatterns(className);
        // A class can match yet have no methods. For "com.Foo:,", the method part "," splits to
        // nothing, so the set is empty and this returns false.
        return !methodsPatterns.isEmpty();
    }

    public boolean isMethodMatched(String className, String methodName) {
        Collection<String> methodPatterns = getMethodsPatterns(className);

        for (String methodPattern : methodPatterns) {
            WildcardPattern methodWildcardPattern = new WildcardPattern(methodPattern);
            if (methodWildcardPattern.matches(methodName)) return true;
        }
        return false;
    }
    private Collection<String> getMethodsPatterns(String className) {
        for (Map.Entry<String, Collection<String>> entry : includesMap.entrySet()) {
            WildcardPattern classWildcardPattern = new WildcardPattern(entry.getKey());
            if (classWildcardPattern.matches(className)) return entry.getValue();
        }
        return Collections.emptyList();
    }

    static Map<String, Collection<String>> parseToMap(String pattern) {
        // A null includes string yields an empty map, so no class or method matches.
        if (pattern == null) return Collections.emptyMap();

        String[] patternsParts = pattern.split(PATTERNS_SEPARATOR);
        Map<String, Collection<String>> map = new HashMap<>();
        for (String item : patternsParts) {
            String[] parts = item.split(CLASS_NAME_METHOD_PATTERNS_SEPARATOR);
            String classPattern;
            String methodsPattern;
            // "com.Foo" alone selects every method through "*". The split drops a trailing empty
            // string, so "com.Foo:" also gets "*". An item like "a:b:c" has three parts and is
            // logged and skipped.
            if (parts.length == 1) {
                classPattern = parts[0];
                methodsPattern = "*";
            } else if (parts.length == 2) {
                classPattern = parts[0];
                methodsPattern = parts[1];
            } else {
                LOGGER.warn("bad pattern {}", item);
                continue;
            }
            // Empty method names are removed, so "run,,stop" gives run and stop.
            List<String> methodsPatternsList = Arrays.stream(methodsPattern.split(METHOD_PATTERNS_SEPARATOR))
                    .filter(s -> !StringUtils.isNullOrEmpty(s))
                    .collect(Collectors.toList());
            // If a class pattern repeats, the later item replaces the earlier one. The HashSet
            // collapses duplicate method patterns.
            map.put(classPattern, new HashSet<>(methodsPatternsList));
        }
        return map;
    }


}
