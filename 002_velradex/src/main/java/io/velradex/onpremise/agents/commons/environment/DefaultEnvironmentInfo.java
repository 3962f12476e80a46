/*
 * Describes the running agent for serialization. The agent type is fixed, and the version comes
 * from the jar manifest. JVM, OS and network details are read on each getter call from
 * JvmEnvInfoCollector's static methods. Unknown JSON properties are ignored when an instance is
 * read back.
 */
package io.velradex.onpremise.agents.commons.environment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo {

    /**
     * Fallback used when the package carries no Implementation-Version, for example when classes
     * run outside a jar whose manifest sets it.
     */
    private static final String DEVELOPMENT_VERSION = "3.0.0-SNAPSHOT";

    public String getAgentType(){
        return "velradex agent";
    }

    /**
     * Static method, so we won't have to create the object (with env variables collection...) every time we read the version...
     */
    public static String getAgentVersion(){
        String packageVersion = DefaultEnvironmentInfo.class.getPackage().getImplementationVersion();
        // Package.getImplementationVersion returns null when the manifest has no such attribute,
        // so the result is never null.
        if(packageVersion == null) {
            packageVersion = DEVELOPMENT_VERSION;
        }
        return packageVersion;
    }


    public String getJvmName() {
        return JvmEnvInfoCollector.getJvmName();
    }

    public String getJavaVersion() {
        return JvmEnvInfoCollector.getJavaVersion();
    }

    public String getJavaVendor() {
        return JvmEnvInfoCollector.getJavaVendor();
    }

    public String getOs() {
        return JvmEnvInfoCollector.getOs();
    }

    public String getOsVersion() {
        return JvmEnvInfoCollector.getOsVersion();
    }

    public String getArch() {
        return JvmEnvInfoCollector.getArch();
    }

    public List<String> getIpAddresses() {
        return JvmEnvInfoCollector.getIpAddresses();
    }

    @Override
    public String toString() {
        // Only the id, type and process id are printed. The environment getters are left out, so
        // logging an instance does not query the collector.
        return String.format("{agentId=%s, agentType=%s, processId=%s...}", getAgentId(), getAgentType(), getProcessId());
    }
}
