/*
 * Turns a batch of class signatures into a build mapping request and posts it with retries,
 * logging instead of throwing on failure, so each send method returns a boolean. Each request
 * carries fresh metadata, the scan configuration flags and the mapped classes, whose git paths
 * come from a lookup built on first need and reused for later parts. Part numbers go both into the
 * URL and into the 'partId' metadata; the scan end reports how many parts were sent and whether
 * the scan succeeded.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Sends the build map of a scan: at once (POST /v5/agents/buildmapping) or, for a partial scan, in
 * numbered parts (POST /v5/agents/partial-buildmapping/build-sessions/{bsId}/parts/{n}) closed by a
 * scan end (POST /v5/agents/build-sessions/{bsId}/buildend).
 */
public class BuildMappingServiceProxyHandler extends SLServiceProxy {
    private static final Logger LOG = LogFactory.getLogger(BuildMappingServiceProxyHandler.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final ScanModeArguments scanArguments;
    private final ScanConfigurationInfo configurationInfo;
    private final GitController gitController;
    /**
     * Filled on the first request that has classes, then kept for every later part sent by this
     * handler.
     */
    private GitFilesLookup gitFilesLookup;

    public BuildMappingServiceProxyHandler(ScanModeArguments scanArguments, ScanConfigurationInfo configurationInfo,
                                           GitController gitController) {
        // Token, server, proxy and the compression flag for the base proxy all come from the scan
        // configuration.
        super(configurationInfo.getToken(), configurationInfo.getServer(), configurationInfo.getProxy(),
                configurationInfo.isCompressRequest());
        this.scanArguments = scanArguments;
        this.configurationInfo = configurationInfo;
        this.gitController = gitController;
    }

    @Override
    public String getTag() {
        return "BUILD_MAPPING";
    }

    /**
     * An empty scan is sent too, so the backend gets a build map for the module.
     *
     * @return true when the backend accepted the build map.
     */
    public boolean sendBuildScanData(BuildScanData buildScanData) {
        BuildMappingRequest request = createRequest(buildScanData, createMeta());
        String url = new UrlBuilder().withHost(getServer()).withPath("v5", "agents", "buildmapping").build();
        return send(url, request, "build map");
    }

    /**
     * @param partNum the part number, from 1.
     */
    public boolean sendPartialBuildScanData(BuildScanData buildScanData, int partNum) {
        Map<String, Object> meta = createMeta();
        // The part number goes into the metadata as a string as well as into the path, e.g. part 3
        // gives partId "3" and a path ending in parts/3.
        meta.put("partId", String.valueOf(partNum));
        BuildMappingRequest request = createRequest(buildScanData, meta);
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "partial-buildmapping", "build-sessions", scanArguments.getBuildSessionId(),
                        "parts", String.valueOf(partNum))
                .withQueryParam("agentId", AgentId.getAgentId())
                .build();
        return send(url, request, "build map part " + partNum);
    }

    /**
     * Tells the backend that all the parts of a partial build map were sent.
     */
    public boolean sendScanEnd(int partsCount, boolean success, long durationMs) {
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "build-sessions", scanArguments.getBuildSessionId(), "buildend")
                .build();
        // The ScanEndRequest field partNum receives the number of parts sent, e.g. 4 after four
        // parts.
        ScanEndRequest request = new ScanEndRequest(AgentId.getAgentId(), partsCount, new ScanStatus(success, durationMs));
        try {
            SLHttpRequest<Object> httpRequest = new SLHttpRequest<>(getTag(), url, request, Object.class);
            // Unlike the build map posts, this keeps the default content type and gives false on a
            // non-OK status without a console message.
            return getHttpClient().sendPostRetry(httpRequest).isStatusCodeOk();
        } catch (Exception e) {
            logError("Failed to send the scan end", e);
            return false;
        }
    }

    protected BuildMappingRequest createRequest(BuildScanData buildScanData, Map<String, Object> meta) {
        // A new ClassMappingBuilder per request, so no mapping state carries over from one part to
        // the next.
        ClassMappingBuilder mapper = new ClassMappingBuilder();
        List<HashedClassData> classesMapping = mapper.build(buildScanData.getClassSignatures());
        // Git paths are set on the mapped classes before they go into the request.
        resolveGitPaths(classesMapping);
        return new BuildMappingRequest(meta, createConfigurationInfo(), classesMapping, scanArguments.getIntegBuildDependencies());
    }

    protected Map<String, Object> createMeta() {
        return new MetaDataBuilder(scanArguments).build();
    }

    private boolean send(String url, BuildMappingRequest request, String what) {
        try {
            SLHttpRequest<Object> httpRequest = new SLHttpRequest<>(getTag(), url, request, Object.class);
            // The map can be large; it is sent as an octet stream (still json).
            httpRequest.setContentType(SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM);
            // Only the result of the retried post decides the outcome.
            SLHttpResult<Object> result = getHttpClient().sendPostRetry(httpRequest);
            if (result.isStatusCodeOk()) {
                LOG.info("Sent {} of {} classes", what, request.getFiles().size());
                return true;
            }
            // A non-OK status is shown on the console and gives false.
            CONSOLE_LOG.error("The {} was rejected, status code: {}", what, result.getStatusCode());
        } catch (HttpExceptions.SLHttpException e) {
            // HTTP errors get a short console message plus the full trace in the log; other
            // exceptions go through logError.
            CONSOLE_LOG.error("The {} was rejected: {}", what, e.getMessage());
            LOG.error("Failed to send the " + what, e);
        } catch (Exception e) {
            logError("Failed to send the " + what, e);
        }
        return false;
    }

    /**
     * Adds the path in the git repository of each class's source file, when git knows it.
     */
    private void resolveGitPaths(List<HashedClassData> classesMapping) {
        // Nothing to do without git or without classes; an empty part thus never triggers building
        // the lookup.
        if (gitController == null || classesMapping.isEmpty()) {
            return;
        }
        if (gitFilesLookup == null) {
            gitFilesLookup = gitController.collectFilesLookup();
        }
        for (HashedClassData classData : classesMapping) {
            // Classes with no physical path keep their git path unset.
            if (classData.getPhysicalPath() != null) {
                classData.setGitPath(gitFilesLookup.getMatchingFile(classData.getPhysicalPath()));
            }
        }
    }

    private Map<String, Object> createConfigurationInfo() {
        // LinkedHashMap keeps the keys in insertion order.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("lineCoverageEnabled", configurationInfo.isLineCoverageEnabled());
        info.put("lineLevelCoverageVersion", configurationInfo.getLineLevelCoverageVersion());
        info.put("ignoreMethodsWithoutLineNumbers", configurationInfo.isIgnoreMethodsWithoutLineNumbers());
        info.put("ignoreAutoGeneratedCode", configurationInfo.isIgnoreAutoGeneratedCode());
        info.put("reportOnConstructors", configurationInfo.isReportOnConstructors());
        info.put("reportOnGettersAndSetters", configurationInfo.isReportOnGettersAndSetters());
        info.put("classAnnotationsExcluded", configurationInfo.getClassAnnotationsExcluded());
        info.put("methodAnnotationsExcluded", configurationInfo.getMethodAnnotationsExcluded());
        return info;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ScanEndRequest {
        private String agentId;
        /**
         * Holds the total number of parts sent, not one part's number.
         */
        private int partNum;
        private ScanStatus status;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ScanStatus {
        /**
         * The outcome of the whole partial scan and its duration in milliseconds, measured from
         * before the sender thread started.
         */
        private boolean success;
        private long durationMs;
    }
}
