/*
 * Fills a JavaEnvInfo record with the JVM vendor, version and name plus the properties returned by
 * SLPropertiesFilter, passing each property value through maskSensitiveValues before the map is
 * stored.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class JavaEnvInfoBuilder extends InfoBuilder<AgentStartInfo.JavaEnvInfo> {
    /**
     * Read once when the builder is created; later changes to sl.maskData do not affect an
     * existing instance.
     */
    boolean maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);

    JavaEnvInfoBuilder() {
        data = new AgentStartInfo.JavaEnvInfo();
    }

    @Override
    protected AgentStartInfo.JavaEnvInfo getEmptyData() {
        return data;
    }

    @Override
    protected void fillData() {
        data.setJavaVendor(JvmEnvInfoCollector.getJavaVendor());
        data.setJavaVersion(JvmEnvInfoCollector.getJavaVersion());
        data.setJvmName(JvmEnvInfoCollector.getJvmName());

        // getting system properties starting with 'sl'
        Map<String, String> propMap = new HashMap<>();
        Properties slProps = SLPropertiesFilter.getAll();
        for (String key : slProps.stringPropertyNames()){
            propMap.put(key, maskSensitiveValues(key, slProps.getProperty(key)));
        }
        data.setSystemProps(propMap);
    }

    private String maskSensitiveValues(String variableName, String value) {
        // Name checks are case-sensitive and the token rule runs regardless of maskSensitiveData;
        // e.g. sl.token is truncated, sl.tokenFile skips it and falls to the proxy check,
        // sl.proxyHost is replaced by MASK only when masking is on, and sl.Token passes unchanged.
        if (variableName.contains(CredentialsMaskFormatter.TOKEN) && !variableName.contains("tokenFile")){
            return TokenValueFormatter.truncateTokenArgValue(value);
        } else if (maskSensitiveData && variableName.contains(CredentialsMaskFormatter.PROXY)){
            return CredentialsMaskFormatter.MASK;
        } else {
            return value;
        }

    }
}
