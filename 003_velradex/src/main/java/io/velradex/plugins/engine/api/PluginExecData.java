/*
 * Holds the mutable state that one plugin run shares across goals: the execution stage, build
 * session, token and its parsed data, tool locations and proxy setting, a record for each project
 * keyed by project name, and a map from test stage to execution id. Every per-project accessor
 * goes through getProjectData, which creates an empty record on first use, so even reading a
 * project registers it. Most accessors are synchronized on this instance, while the execution-map
 * methods rely on ConcurrentHashMap instead.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
public class PluginExecData {
    public static final String SKIP_VELRADEX_MSG = "skip VELRADEX integration";

    private static final String EMPTY_VALUE = "empty";

    /**
     * Starts at init and returns there through setBuildEndExecStage; setInitState and setExecStage
     * move it on.
     */
    private ExecutionStage execStage = ExecutionStage.init;
    private String buildSessionId;
    private BuildSessionData buildSessionData = new BuildSessionData();
    /**
     * Lombok generates this setter, so unlike the other setters it is not synchronized.
     */
    @Setter
    private String originalToken;
    private String token;
    private TokenData tokenData;
    private String bldScanrLocation;
    private String tstLisnrLocation;
    private String proxyConfig;
    private ConcurrentHashMap<String, ProjectExecData> projectsExecData = new ConcurrentHashMap<>();
    /**
     * Maps test stage to execution id; its accessors are not synchronized and depend on the map's
     * own thread safety.
     */
    private ConcurrentHashMap<String, String> executions = new ConcurrentHashMap<>();

    /**
     * ExecutionStage.resolveInitState computes the next stage from the current one and whether
     * this is the last module.
     */
    public synchronized void setInitState(boolean lastModule) {
        this.execStage = this.execStage.resolveInitState(lastModule);
    }

    public synchronized void setBuildEndExecStage() {
        this.execStage = ExecutionStage.init;
    }

    public synchronized void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    public synchronized void setBuildSessionData(BuildSessionData buildSessionData) {
        this.buildSessionData = buildSessionData;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void setProxyConfig(String proxyConfig) {
        this.proxyConfig = proxyConfig;
    }
    public synchronized void setTokenData(TokenData tokenData) {
        this.tokenData = tokenData;
    }

    public synchronized void setBldScanrLocation(String bldScanrLocation) {
        this.bldScanrLocation = bldScanrLocation;
    }

    public synchronized void setTstLisnrLocation(String tstLisnrLocation) {
        this.tstLisnrLocation = tstLisnrLocation;
    }

    public synchronized void setExecStage(ExecutionStage execStage) {
        this.execStage = execStage;
    }

    /**
     * The field starts as a new BuildSessionData, so the "empty" fallback applies only after
     * setBuildSessionData was given null.
     */
    public synchronized String getAppName() {
        if (buildSessionData != null) {
            return buildSessionData.getAppName();
        }
        return EMPTY_VALUE;
    }

    public boolean hasExecution(String testStage) {
        if (testStage != null) {
            return executions.containsKey(testStage);
        }
        return false;
    }

    public String getExecution(String testStage) {
        if(testStage != null) {
            return executions.get(testStage);
        }
        return null;
    }

    /**
     * A null stage or id is ignored; a second id for the same stage replaces the first.
     */
    public void addExecution(String testStage, String executionId) {
        if(testStage != null && executionId != null) {
            executions.put(testStage, executionId);
        }
    }

    /**
     * Only the presence of a scan result counts: a project whose scan returned false still makes
     * this true, while projects registered by plain reads hold null and do not.
     */
    public synchronized boolean isBuildScannerInvoked() {
        for (String projectName : projectsExecData.keySet()) {
            if (isScannedProject(projectName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * New records default to NOT_LAUNCHED, so this is true only after setProjectBuildScanStatus
     * has stored CACHE_USED for some project.
     */
    public synchronized boolean buildScannerCacheUsed() {
        return projectsExecData.values().stream()
                .anyMatch(projectExecData ->
                        BuildScanStatus.CACHE_USED == projectExecData.getBuildScanStatus());
    }

    public synchronized boolean isScannedProject(String projectName) {
        return getProjectData(projectName).getScanResult() != null;
    }

    /**
     * Null or empty names are skipped here, unlike in most other per-project setters.
     */
    public synchronized void setPorjectScanResult(String projectName, boolean scanResult) {
        if(StringUtils.isNotEmpty(projectName)) {
            getProjectData(projectName).setScanResult(scanResult);
        }
    }

    public synchronized void setProjectBuildScanStatus(String projectName, BuildScanStatus buildScanStatus) {
        if(StringUtils.isNotEmpty(projectName)) {
            getProjectData(projectName).setBuildScanStatus(buildScanStatus);
        }
    }

    /**
     * The first call wins: a descriptor already stored for the name is kept and later calls do not
     * overwrite it.
     */
    public synchronized void initProjectDescriptor(String projectName, PluginGoal goal) {
        if (getProjectDescriptor(projectName) == null) {
            getProjectData(projectName).setProjectDescriptor(goal.getProjectDescriptor());
        }
    }

    /**
     * Unlike initProjectDescriptor, this always overwrites, keyed by the descriptor's own project
     * name.
     */
    public synchronized void setProjectDescriptor(ProjectDescriptor projectDescriptor) {
        getProjectData(projectDescriptor.getProjectName()).setProjectDescriptor(projectDescriptor);
    }

    public synchronized ProjectDescriptor getProjectDescriptor(String projectName) {
        return getProjectData(projectName).getProjectDescriptor();
    }

    public synchronized BldScanrCliData getBldScanrCliData(String projectName) {
        return getProjectData(projectName).getBldScanrCliData();
    }

    public synchronized void setBldScanrCliData(String projectName, BldScanrCliData bldScanrCliData) {
        getProjectData(projectName).setBldScanrCliData(bldScanrCliData);
    }

    public synchronized TstListnrCliData getTstLisnrCliData(String projectName) {
        return getProjectData(projectName).getTstLisnrCliData();
    }

    public synchronized void setTstLisnrCliData(String projectName,
                                                TstListnrCliData tstLisnrCliData) {
        getProjectData(projectName).setTstLisnrCliData(tstLisnrCliData);
    }

    public synchronized void setProjectMetaDataFilePath(String projectName,
                                                        String metaDataFilePath) {
        getProjectData(projectName).setMetaDataFilePath(metaDataFilePath);
    }

    public synchronized String getProjectMetaDataFilePath(String projectName) {
        return getProjectData(projectName).getMetaDataFilePath();
    }

    /**
     * Holds one entry per registered project in map iteration order, with null where no path was
     * set, including projects created only by earlier reads.
     */
    public synchronized List<String> getProjectsMetaDataFiles() {
        List<String> metaDataFileNames = new ArrayList<>();
        for (ProjectExecData execData : projectsExecData.values()) {
            metaDataFileNames.add(execData.getMetaDataFilePath());
        }
        return metaDataFileNames;
    }

    /**
     * Without token data the customer id is null but getServer returns an empty string, so callers
     * must handle both forms.
     */
    public String getCustomerId() {
        return tokenData != null ? tokenData.getCustomerId() : null;
    }

    public String getServer() {
        return tokenData != null ? tokenData.getServer() : "";
    }

    @Override
    public String toString() {
        // Prints only the token's length, never its value; originalToken is left out.
        return String.format("(execStage=%s, bldScanrLocation=%s, tstLisnrLocation=%s, token(size)=%s, %s, buildSessionId=%s, %s, executions=%s, projectsExecData=%s)",
                execStage,
                bldScanrLocation, tstLisnrLocation, token != null ? token.length() : 0, tokenData,
                buildSessionId, buildSessionData,
                executions,
                ToStringFormatter.toString(projectsExecData));
    }


    /**
     * projectName must not be null because ConcurrentHashMap rejects null keys; the check-then-put
     * is atomic only because every caller is synchronized.
     */
    private ProjectExecData getProjectData(String projectName) {
        if (!projectsExecData.containsKey(projectName)) {
            projectsExecData.put(projectName, new ProjectExecData());
        }
        return projectsExecData.get(projectName);
    }

    /**
     * Per-project record: Lombok supplies its accessors, equals and hashCode, and toString is
     * written by hand.
     */
    @NoArgsConstructor
    @Data
    @EqualsAndHashCode
    static class ProjectExecData {
        private ProjectDescriptor projectDescriptor;
        private TstListnrCliData tstLisnrCliData;
        private BldScanrCliData bldScanrCliData;
        private String metaDataFilePath;
        /**
         * Null means not scanned yet, which is what isScannedProject and isBuildScannerInvoked
         * test for.
         */
        private Boolean scanResult;
        private BuildScanStatus buildScanStatus = BuildScanStatus.NOT_LAUNCHED;

        @Override
        public String toString() {
            // scanResult and buildScanStatus are left out of the text.
            return String.format("tstLisnrCliData=%s, bldScanrCliData=%s, metaDataFilePath=%s, projectDescriptor=%s",
                    tstLisnrCliData, bldScanrCliData, metaDataFilePath, projectDescriptor);
        }
    }
}
