/*
 * Adds JVM, Java, OS, architecture and IP details to the inherited identity getters, each read on
 * demand from JvmEnvInfoCollector; unknown properties are ignored when Jackson deserializes it.
 */
package io.velradex.onpremise.agents.commons.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.List;

/**
 * Gather and provide the default environment information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo {

    /**
     * Fallback version returned when the package declares no implementation version, for example
     * when its manifest lacks that attribute.
     */
    private final static String DEVELOPMENT_VERSION = "3.0.0-SNAPSHOT";

    public String getAgentType() {
        return "velradex agent";
    }

    /**
     * Static, unlike the other getters, so callers need no instance; the version is looked up on
     * every call rather than cached.
     */
    public static String getAgentVersion() {
        String packageVersion = DefaultEnvironmentInfo.class.getPackage().getImplementationVersion();

        if (packageVersion == null) {
            packageVersion = DEVELOPMENT_VERSION;
        }
        return packageVersion;
    }

    ///////////////////////// Getters /////////////////////////////////////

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
        // Formats only the three identity fields; the trailing dots mark the other getters as left
        // out.
        return String.format("{agentId=%s, agentType=%s, processId=%s...}", getAgentId(), getAgentType(), getProcessId());
    }
}
