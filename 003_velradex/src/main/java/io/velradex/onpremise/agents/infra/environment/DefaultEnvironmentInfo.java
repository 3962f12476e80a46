/*
 * Supplies agent and runtime details for the environment report. The agent type is fixed, the
 * version comes from the package manifest, runtime facts come from JvmEnvInfoCollector, and IP
 * addresses are withheld when masking is on. The masking flag is read once per instance in the
 * constructor, so changing sl.maskData later affects only objects created afterwards. Unknown JSON
 * properties are ignored when an instance is read.
 */
package io.velradex.onpremise.agents.infra.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.environment.BaseEnvironmentInfo;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo
{
    private static final String DEVELOPMENT_VERSION = "4.0.0-SNAPSHOT";

    boolean maskSensitiveData;

    public DefaultEnvironmentInfo(){
        maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);
    }

    public String getAgentType() { return "velradex agent"; }
    
    public static String getAgentVersion()
    {
        String packageVersion = DefaultEnvironmentInfo.class.getPackage().getImplementationVersion();
        // The implementation version is null when the package carries no manifest version, for
        // example when classes run from a plain build directory, so the development version is
        // reported instead.
        if (packageVersion == null) {
          packageVersion = DEVELOPMENT_VERSION;
        }
        
        return packageVersion;
    }
    
    public String getJvmName() { return JvmEnvInfoCollector.getJvmName(); }

    public String getJavaVersion() { return JvmEnvInfoCollector.getJavaVersion(); }

    public String getJavaVendor() { return JvmEnvInfoCollector.getJavaVendor(); }

    public String getOs() { return JvmEnvInfoCollector.getOs(); }

    public String getOsVersion() { return JvmEnvInfoCollector.getOsVersion(); }

    public String getArch() { return JvmEnvInfoCollector.getArch(); }

    /**
     * Masking hides every address by returning an empty list, so serialized output never holds
     * null here.
     */
    public List<String> getIpAddresses() { return maskSensitiveData? Collections.emptyList() : JvmEnvInfoCollector.getIpAddresses(); }

    @Override
    public String toString(){
        // Only identity fields are printed; the trailing dots mark that the other environment
        // fields are left out.
        return String.format("{agentId=%s, agentType=%s, processId=%s...}", getAgentId(), getAgentType(), getProcessId());
    }
}
