package io.velradex.agents.infra.integration;

import io.velradex.agents.infra.integration.enums.ExecutionType;
import io.velradex.agents.infra.integration.gradle.serialization.VelraDexPluginInfoMixin;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonInclude;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.experimental.UtilityClass;

/**
 * The settings of the plugin info by the build plugins' parameter names (as in the Gradle script:
 * 'build', 'branch', 'server', 'logToConsole', 'runScanOnly'...); unset ones are left out.
 */
@UtilityClass
public class PluginSettings {

    public static Map<String, Object> toEntries(VelraDexPluginInfo pluginInfo) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.addMixIn(VelraDexPluginInfo.class, VelraDexPluginInfoMixin.class);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        @SuppressWarnings("unchecked")
        Map<String, Object> entries = mapper.convertValue(pluginInfo, LinkedHashMap.class);
        entries.remove("logDestination");
        entries.remove("executionType");
        if (pluginInfo.getLogDestination() != null) {
            entries.put(pluginInfo.getLogDestination().getPomTag(), true);
        }
        ExecutionType executionType = pluginInfo.getExecutionType();
        if (executionType != null) {
            entries.put("runScanOnly", !executionType.shouldRunTestListener());
            entries.put("runTestOnly", !executionType.shouldRunScanner());
        }
        return entries;
    }
}
