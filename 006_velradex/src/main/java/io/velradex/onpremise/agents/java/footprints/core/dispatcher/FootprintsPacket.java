/*
 * Mutable data holder for one footprints payload: string lists of methods, branches and lines,
 * plus execution records whose hit entries carry integer lists, a build session, a module name and
 * metadata. Lombok generates the accessors, equality and most text forms. MetaData bundles agent
 * and lab identity, the collection interval and an AgentConfig filled from configuration data,
 * while ExecutionHits groups HitData entries under one execution id.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.types.BuildSessionDescriptor;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class FootprintsPacket {
    private static final String FORMAT_VERSION_6 = "6.0";

    /**
     * Every new packet reports format version "6.0" unless a setter replaces it.
     */
    private String formatVersion = FORMAT_VERSION_6;
    /**
     * All four lists start empty, so a fresh packet can be filled through addExecutionHits or the
     * getters without a null check.
     */
    private List<String> methods = new ArrayList<>();
    private List<String> branches = new ArrayList<>();
    private List<String> lines = new ArrayList<>();
    private List<ExecutionHits> executions = new ArrayList<>();
    private BuildSessionDescriptor buildSession;
    private String moduleName;
    private MetaData meta;

    /**
     * Appends in call order with no duplicate check, so adding the same ExecutionHits twice keeps
     * both entries.
     */
    public void addExecutionHits(ExecutionHits executionHits) {
        executions.add(executionHits);
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static class MetaData {
        private String agentId;
        private String labId;
        /**
         * Created eagerly so the four-argument constructor can write the interval straight into
         * it.
         */
        private Intervals intervals = new Intervals();
        private AgentConfig agentConfig;

        public MetaData(String agentId, String labId, int collectionIntervalSeconds, AgentConfig agentConfig) {
            this.agentId = agentId;
            this.labId = labId;
            // Writing Intervals' private field directly works because nested classes share private
            // access within the enclosing class.
            this.intervals.timedFootprintsCollectionIntervalSeconds = collectionIntervalSeconds;
            this.agentConfig = agentConfig;
        }

    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static class AgentConfig {
        private String agentId;
        private String appName;
        private String build;
        private String branch;
        private String buildSessionId;
        private String labId;
        private String agentVersion;
        /**
         * Being final and initialised, this field gets no Lombok setter, so every AgentConfig
         * reports "java".
         */
        private final String agentType = "java";

        /**
         * Copies names and ids from configData, but takes the agent id and agent version from
         * static sources rather than from the configuration.
         */
        public static AgentConfig buildFromConfigurationData(ConfigurationData configData) {
            AgentConfig agentConfig = new AgentConfig();
            agentConfig.setAgentId(AgentId.getAgentId());
            agentConfig.setAppName(configData.getAppName());
            agentConfig.setBuild(configData.getBuildName());
            agentConfig.setBranch(configData.getBranchName());
            agentConfig.setBuildSessionId(configData.getBuildSessionId());
            agentConfig.setLabId(configData.getLabId());
            agentConfig.setAgentVersion(DefaultEnvironmentInfo.getAgentVersion());
            return agentConfig;
        }
    }

    @NoArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class Intervals {
        private int timedFootprintsCollectionIntervalSeconds;
    }

    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static class ExecutionHits {
        private String executionId;
        private List<HitData> hits;
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class HitData {
        private long start;
        private long end;
        private String testName;
        private List<Integer> methods;
        private List<Integer> branches;
        private List<Integer> lines;

        /**
         * Without this annotation, the JSON name for a boolean field like this would drop the "is"
         * prefix.
         */
        @JsonProperty("isInitFootprints") // keeps the "is" prefix in the JSON property name
        boolean initFootprints = false;

        @JsonProperty("isFinalFootprints") // keeps the "is" prefix in the JSON property name
        boolean finalFootprints = false;

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }
    }
}
