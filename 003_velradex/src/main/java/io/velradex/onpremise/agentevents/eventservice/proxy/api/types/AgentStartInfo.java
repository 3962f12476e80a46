/*
 * Data tree for the agent-started payload: a holder of four sections, each a Lombok @Data class
 * with getters, setters and value equality. AgentInstanceInfo is filled by its two-argument
 * constructor plus setters, and its collections start out empty, so addTag works without any
 * setup. The machine, Java and CI sections start with every reference field null until it is set.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Payload of the agent-started event: who the agent is, where it runs (machine, Java, CI).
 */
@Data
public class AgentStartInfo {
    private AgentInstanceInfo agentInfo;
    private MachineInfo machineInfo;
    private JavaEnvInfo techSpecificInfo;
    private CiInfo ciInfo;

    @Data
    @NoArgsConstructor
    public static class AgentInstanceInfo {
        private AgentType agentType;
        private String agentVersion;
        private String buildSessionId;
        private String appName;
        private String labId;
        private String uniqueModuleId;
        private boolean sendsPing;
        private boolean multiComponentAgent;
        /**
         * Ids of the virtual agents a multi-component agent reports for.
         */
        private List<String> virtualAgents;
        private Map<String, String> agentConfig;
        /**
         * Starts empty rather than null; a setter can still replace it, including with null.
         */
        private List<ToolInfo> tools = new ArrayList<>();
        private List<TagInfo> tags = new ArrayList<>();
        private long processId;
        private String processArch;
        private String cwd;
        private List<String> argv = new ArrayList<>();
        private Map<String, String> envVars = new HashMap<>();

        /**
         * Sets only the type and version. The other fields keep their defaults: null strings and
         * maps, zero, false, and the pre-set empty collections.
         */
        public AgentInstanceInfo(AgentType agentType, String agentVersion) {
            this.agentType = agentType;
            this.agentVersion = agentVersion;
        }

        public void addTag(TagInfo tag) {
            // Appends to whatever list is currently held, so it throws if tags was set to null or
            // to an unmodifiable list.
            tags.add(tag);
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TagInfo {
        private String name;
    }

    /**
     * A build tool the agent runs in, e.g. the Gradle plugin and its Gradle version.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ToolInfo {
        private String name;
        private String version;
    }

    @Data
    public static class MachineInfo {
        private String machineName;
        private String arch;
        private String os;
        private long localDateTimeUnix_s;
        private String localDateTime;
        private List<String> ipAddress;
    }

    @Data
    public static class JavaEnvInfo {
        private String javaVendor;
        private String javaVersion;
        private String jvmName;
        private Map<String, String> systemProps;
    }

    @Data
    public static class CiInfo {
        private String jobName;
        private String jobId;
        private String jobUrl;

        /**
         * True when some but not all of the three values were found.
         */
        @JsonIgnore
        public boolean isPartialData() {
            // Counts the non-null values; an empty string counts as found. For example, a name and
            // an id with no URL gives 2, which is partial, while 0 and 3 are not.
            int found = (jobName != null ? 1 : 0) + (jobId != null ? 1 : 0) + (jobUrl != null ? 1 : 0);
            return found > 0 && found < 3;
        }
    }
}
