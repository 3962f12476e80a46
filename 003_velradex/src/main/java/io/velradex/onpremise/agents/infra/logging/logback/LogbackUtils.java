/*
 * Registers the pid, slMaker and tid pattern words with a Logback context, so layout patterns can
 * print the process id, a fixed marker and the thread id. Each word maps to its converter's class
 * name in the context's pattern rule registry, and converters must be added before patterns using
 * them are parsed.
 */
package io.velradex.onpremise.agents.infra.logging.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.core.pattern.Converter;

import io.velradex.onpremise.agents.infra.logging.logback.converters.PidConverter;
import io.velradex.onpremise.agents.infra.logging.logback.converters.SlMarkerConverter;
import io.velradex.onpremise.agents.infra.logging.logback.converters.ThreadIdConverter;

import java.util.HashMap;
import java.util.Map;

public class LogbackUtils {

    public static void addConverters(LoggerContext loggerContext) {
        Map<String, String> ruleRegistry = getRuleRegistry(loggerContext);

        registerConverter(ruleRegistry, "pid", PidConverter.class);
        registerConverter(ruleRegistry, "slMaker", SlMarkerConverter.class);
        registerConverter(ruleRegistry, "tid", ThreadIdConverter.class);
    }

    private static void registerConverter(Map<String, String> ruleRegistry, String key, Class<? extends Converter> converter) {
        ruleRegistry.put(key, converter.getName());
    }

    private static Map<String, String> getRuleRegistry(LoggerContext loggerContext) {
        Object ruleRegistryObj = loggerContext.getObject("PATTERN_RULE_REGISTRY");

        Map<String, String> ruleRegistry;
        // A registry of any other type, or none at all, is replaced by a fresh HashMap. Putting it
        // back ensures that later lookups see the same map the converters were added to.
        if (ruleRegistryObj != null && ruleRegistryObj instanceof Map) {
            ruleRegistry = (Map<String, String>) ruleRegistryObj;
        } else {
            ruleRegistry = new HashMap<>();
        }

        loggerContext.putObject("PATTERN_RULE_REGISTRY", ruleRegistry);

        return ruleRegistry;
    }

}
