/*
 * Cleans selected configuration parameters in place. The constructor builds a map from parameter
 * name to amend function. amendParameters applies each function to the caller's map only where
 * that parameter is present, which strips quote characters from the includes and excludes values.
 */
package io.velradex.onpremise.agents.buildscanner.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import io.velradex.dependencies.org.slf4j.Logger;

public class ParameterAmendProcessor {

    private static final Logger LOG = LogFactory.getLogger(ParameterAmendProcessor.class);

    /**
     * Matches each double quote, single quote or backtick, wherever it occurs in the value.
     */
    private static final Pattern REMOVE_QUOTES_PATTERN = Pattern.compile("[\"'`]");

    private final Map<String, BiFunction<String, String, String>> amenders = new HashMap<>();

    public ParameterAmendProcessor() {
        initializeAmenders();
    }

    private void initializeAmenders() {
        // Adding the "includes" and "excludes" amenders
        amenders.put("sl.includes", (BiFunction<String, String, String>)this::amendIncludesExcludes);
        amenders.put("sl.excludes", (BiFunction<String, String, String>)this::amendIncludesExcludes);
    }

    public void amendParameters(Map<String, String> parametersMap) {
        amenders.forEach((propertyToAmend, amendFunction) ->{
            if (parametersMap.containsKey(propertyToAmend)) {
                // compute replaces the value with the amender's result. If the key is present with
                // a null value, the amender returns null and compute removes the entry. The map
                // passed in must be mutable.
                parametersMap.compute(propertyToAmend, amendFunction);
            }
        });
    }

    /**
     * Amend 'includes' or 'excludes'.
     * Removes quotes if found in the values.
     * @param key - key to amend
     * @param originalValue - value associated with the key
     * @return amended value
     **/
    public String amendIncludesExcludes(String key, String originalValue) {
        if (originalValue == null) {
            return originalValue;
        }
        // For example, "com.app.*" becomes com.app.*, and a warning is logged only when something
        // was removed.
        String amended = REMOVE_QUOTES_PATTERN.matcher(originalValue).replaceAll("");
        if (!originalValue.equals(amended)) {
            LOG.warn("The parameter '{}' was amended from '{}' to '{}'", key, originalValue, amended);
        }
        return amended;
    }
}
