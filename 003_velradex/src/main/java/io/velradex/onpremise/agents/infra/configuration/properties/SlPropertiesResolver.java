/*
 * Collects configuration values from several sources and keeps only entries whose names match
 * known canonical property names. Names are matched loosely through the helper's unify step, so an
 * environment key "sl_test_key" and the canonical "sl.test.key" meet. The constructor builds the
 * lookup of known names. resolve() must run before getProperty or getSlProperty can return
 * anything, and updateSystemProperties then copies the resolved values into the system-property
 * source. Sources are read in collection order, and a later source overwrites an earlier one for
 * the same canonical name.
 */
package io.velradex.onpremise.agents.infra.configuration.properties;

import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SlPropertiesResolver {

    private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger();

    /**
     * Keyed by unified name, valued by canonical name, and read-only after construction; if two
     * canonical names unify to the same string, only one of them survives here.
     */
    private final Map<String, String> unifiedPropNameToCanonicalPropMap;

    /**
     * Result of resolve(), keyed by canonical name; it stays empty until resolve() runs, so
     * lookups return null before then, and a repeated resolve() adds to it without clearing it
     * first.
     */
    private final Map<String, SlProperty> resolvedPropertiesMap = new HashMap<>();
    /**
     * The iteration order of this collection decides precedence, because each source's results are
     * put into the resolved map after those of the previous source.
     */
    private final Collection<SlPropertiesSource> slPropertiesSources;
    /**
     * The first SystemPropertiesSource found among the sources, or null when there is none, in
     * which case updateSystemProperties writes nothing.
     */
    private final SystemPropertiesSource systemPropertiesSource;

    public SlPropertiesResolver(Collection<Class<?>> slPropertiesClasses, Collection<SlPropertiesSource> slPropertiesSources) {
        this.slPropertiesSources = slPropertiesSources;
        this.systemPropertiesSource = findSystemPropertySource(slPropertiesSources);

        Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap = new HashMap<>();
        Map<String, String> tmpUnifiedPropNameToCanonicalPropMap = new HashMap<>();
        // Canonical names come from the string constants the helper reads off the given classes;
        // the helper test shows that constants of nested classes are collected too.
        Set<String> canonicalPropertyNames = SlPropertiesResolverHelper.resolveSlPropertyNames(slPropertiesClasses);
        canonicalPropertyNames.forEach(cpn -> fillMapsByCanonicalPropertyName(cpn, tmpCanonicalPropNameToUnitfiedPropNameMap, tmpUnifiedPropNameToCanonicalPropMap));
        this.unifiedPropNameToCanonicalPropMap = Collections.unmodifiableMap(tmpUnifiedPropNameToCanonicalPropMap);
    }

    private SystemPropertiesSource findSystemPropertySource(Collection<SlPropertiesSource> slPropertiesSources) {
        return slPropertiesSources.stream()
                .filter(SystemPropertiesSource.class::isInstance)
                .map(SystemPropertiesSource.class::cast)
                .findFirst()
                .orElse(null);
    }

    /**
     * Unifies one canonical name and records the pair, e.g. "sl.test.key" becomes "sltestkey"; a
     * later canonical name with the same unified form replaces the earlier one in the reverse map.
     */
    private static void fillMapsByCanonicalPropertyName(String canonicalName, Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap, Map<String, String> tmpUnifiedPropNameToCanonicalPropMap) {
        String unifyPropertyName = SlPropertiesResolverHelper.unifyPropertyName(canonicalName);
        tmpCanonicalPropNameToUnitfiedPropNameMap.put(canonicalName, unifyPropertyName);
        tmpUnifiedPropNameToCanonicalPropMap.put(unifyPropertyName, canonicalName);
    }

    /**
     * Merges every source into resolvedPropertiesMap in collection order. With sources [env, sys],
     * env "sl_test_key" and sys "Sl.Test.Key" both land on "sl.test.key", and the sys entry, put
     * last, wins.
     */
    public void resolve() {
        slPropertiesSources.stream()
                .map(this::resolve)
                .forEach(resolvedPropertiesMap::putAll);

        // This must run after all sources are merged, because it compares which source won each
        // pair of names.
        fixConflictingProperties();
        resolvedPropertiesMap.values().forEach(slp -> CONSOLE_LOGGER.debug("resolved property: {}", slp));
    }

    /**
     * Turns one source's raw entries into SlProperty objects keyed by canonical name and drops
     * keys that match no known property.
     */
    private Map<String, SlProperty> resolve(SlPropertiesSource slPropertiesSource) {
        Map<String, String> propertiesMap = slPropertiesSource.getPropertiesMap();
        // When two raw keys of one source unify to the same canonical name, e.g. "sl_test_key" and
        // "sl_testkey", the merge keeps the one met later, so the outcome follows the source map's
        // iteration order.
        return propertiesMap.entrySet().stream()
                .map(e -> resolve(slPropertiesSource, e))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        SlProperty::getCanonicalName,
                        Function.identity(),
                        (value1, value2) -> value2)
                );
    }

    /**
     * Returns null for an unknown key so the caller can filter it out; the SlProperty keeps the
     * raw key as written and the source's name, which the conflict checks compare against
     * "envVars" and "sysProps".
     */
    private SlProperty resolve(SlPropertiesSource slPropertiesSource, Map.Entry<String, String> entry) {
        String unifiedPropertyName = SlPropertiesResolverHelper.unifyPropertyName(entry.getKey());
        String canonicalName = unifiedPropNameToCanonicalPropMap.get(unifiedPropertyName);
        if (canonicalName != null) {
            return new SlProperty(canonicalName, entry.getKey(), entry.getValue(), slPropertiesSource.getName());
        }
        return null;
    }

    /**
     * Returns null when the name was never resolved, when resolve() has not run, or when the name
     * is null, since a HashMap lookup with a null key returns null.
     */
    public SlProperty getSlProperty(String canonicalPropertyName) {
        return resolvedPropertiesMap.get(canonicalPropertyName);
    }


    public String getProperty(String canonicalPropertyName) {
        SlProperty slProperty = resolvedPropertiesMap.get(canonicalPropertyName);
        return slProperty != null ? slProperty.getValue() : null;
    }

    /**
     * Writes each value under its canonical name, not the raw key it was found under: an env entry
     * "sl_test_key" is written as "sl.test.key".
     */
    public void updateSystemProperties() {
        resolvedPropertiesMap.forEach(this::setSystemProperty);
    }

    private void setSystemProperty(String key, SlProperty slProperty) {
        // set property to system properties only if this property was not set explicitly
        if (systemPropertiesSource != null) {
            systemPropertiesSource.setPropertyIfNotSet(key, slProperty.getValue());
        }
    }

    /**
     * Null-safe, so callers can pass the lookup result for a property that was never resolved.
     */
    private static boolean isSource(String sourceName, SlProperty slProperty) {
        return slProperty != null && sourceName.equals(slProperty.getSource());
    }

    private static boolean isEnvVarSource(SlProperty slProperty) {
        return isSource("envVars", slProperty);
    }

    private static boolean isSysPropSource(SlProperty slProperty) {
        return isSource("sysProps", slProperty);
    }

    /**
     * Removes property only when it came from environment variables and otherProperty came from
     * system properties; if either is missing or comes from another source nothing changes, and
     * otherProperty itself is never removed.
     */
    private void fixConflictingProperties(String property, String otherProperty) {
        SlProperty resolvedProperty = resolvedPropertiesMap.get(property);
        SlProperty resolvedOtherProperty = resolvedPropertiesMap.get(otherProperty);

        // If env variable was defined, but a system property was defined too - use system property, remove env variable
        if (isEnvVarSource(resolvedProperty) && isSysPropSource(resolvedOtherProperty)) {
            resolvedPropertiesMap.remove(property);
        }
    }

    private void fixConflictingProperties() {
        // If sl.token comes from environment variables but sl.tokenFile from system properties,
        // system properties take priority - prefer sl.tokenFile (same for the build session id)
        fixConflictingProperties("sl.token", "sl.tokenFile");
        fixConflictingProperties("sl.buildSessionId", "sl.buildSessionIdFile");
    }
}
