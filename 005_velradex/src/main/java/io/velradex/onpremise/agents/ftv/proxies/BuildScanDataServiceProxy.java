/*
 * Sends one numbered part of a build scan's class mapping to the server as a partial build-mapping
 * POST, and reports whether the server answered with an OK status. sendBuildScanData chains four
 * steps through Try. prepareRequestData builds the payload from the scan's class signatures plus
 * metadata taken from sl.* agent environment properties. prepareRequest wraps it in an
 * octet-stream HTTP request addressed to the current build session and part, sendPostRequest posts
 * it with the client's retrying POST, and extractResultData reduces the result to a boolean. Every
 * environment read goes through the agentEnv inherited from FtvServiceProxy.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.ClassMappingBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.MetaDataBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildMappingResponse;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuildScanDataServiceProxy extends FtvServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(BuildScanDataServiceProxy.class);

    public BuildScanDataServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    /**
     * Uses the runtime class name, so each request built here is tagged with the concrete proxy
     * class.
     */
    @Override
    public String getTag() {
        return getClass().getName();
    }

    /**
     * partNum is carried into both the request metadata (as partId) and the URL path, so the two
     * always agree for a given call.
     */
    public Try<Boolean> sendBuildScanData(BuildScanData buildScanData, int partNum) {
        return Try.of(() -> prepareRequestData(buildScanData, partNum))
                .map(req -> prepareRequest(req, partNum))
                .map(this::sendPostRequest)
                .map(this::extractResultData);
    }

    BuildMappingRequest prepareRequestData(BuildScanData buildScanData, int partNum) {
        Assert.notNull(buildScanData, "cannot send null scan data");
        // Parts are numbered from 1; zero or negative numbers are rejected before any mapping work
        // is done.
        if (partNum < 1) {
            throw new BuildScanDataServiceProxyException("part number must be >= 1");
        }

        List<HashedClassData> classMapping = prepareBuildMappingRequestMappings(buildScanData);
        // An empty mapping list is rejected instead of being posted, so a scan with no class
        // signatures ends in an exception rather than an empty upload.
        if (classMapping.isEmpty()) {
            throw new BuildScanDataServiceProxyException("posting build maps for empty scans isn't allowed");
        }

        // One ScanModeArguments instance supplies both the metadata map and the integration build
        // dependencies passed to the request.
        ScanModeArguments scanArguments = prepareBuildMappingRequestMetaScanModeArguments();
        Map<String, Object> meta = prepareBuildMappingRequestMeta(partNum, scanArguments);
        return new BuildMappingRequest(meta, null, classMapping, scanArguments.getIntegBuildDependencies());
    }

    SLHttpRequest<BuildMappingResponse> prepareRequest(BuildMappingRequest buildMappingRequest, int partNum) {
        Assert.notNull(buildMappingRequest, "cannot prepare a request of a null build-mapping");

        // With partNum 3 the path ends in build-sessions/{sl.buildSessionId}/parts/3, and the
        // agent id is appended as the agentId query parameter.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "partial-buildmapping", "build-sessions", agentEnv.getProperty("sl.buildSessionId"), "parts", String.valueOf(partNum))
                .withQueryParam("agentId", AgentId.getAgentId())
                .build();
        SLHttpRequest<BuildMappingResponse> request = new SLHttpRequest<>(getTag(), url, buildMappingRequest, BuildMappingResponse.class);
        request.setContentType(SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM);
        return request;
    }

    SLHttpResult<BuildMappingResponse> sendPostRequest(SLHttpRequest<BuildMappingResponse> request) {
        return getHttpClient().sendPostRetry(request);
    }

    /**
     * Any non-OK status maps to false rather than an exception, so callers must check the boolean
     * as well as the Try.
     */
    boolean extractResultData(SLHttpResult<BuildMappingResponse> response) {
        return response.isStatusCodeOk();
    }

    List<HashedClassData> prepareBuildMappingRequestMappings(BuildScanData buildScanData) {
        ClassMappingBuilder mapper = new ClassMappingBuilder();
        return mapper.build(buildScanData.getClassSignatures());
    }

    Map<String, Object> prepareBuildMappingRequestMeta(int partNum, ScanModeArguments scanArguments) {
        Assert.notNull(scanArguments, "cannot create request mapping meta out of null scan args");
        MetaDataBuilder metaDataBuilder = new MetaDataBuilder(scanArguments);
        Map<String, Object> meta = metaDataBuilder.build();

        // These two entries are written after the builder runs, so they replace any labId or
        // partId it produced; partNum 2 becomes the string "2".
        meta.put("labId", agentEnv.getProperty("sl.labId"));
        meta.put("partId", String.valueOf(partNum));

        LOG.debug("created meta data:\n{}", ToStringFormatter.MetaDataFormatter.toStringMetaDataCompact(meta));
        return meta;
    }

    /**
     * Builds a fresh ScanModeArguments on each call from sl.* properties, with the remaining
     * positional arguments fixed to nulls, false, true, zero and an empty list.
     * Boolean.parseBoolean turns a missing sl.recursive, or any value other than a
     * case-insensitive "true", into false.
     */
    ScanModeArguments prepareBuildMappingRequestMetaScanModeArguments() {
        return new ScanModeArguments(ModesOptions.ExecMode.SCAN,
                new BaseBuildModeArguments.BuildGeneralAttributes(agentEnv.getProperty("sl.token"), null, agentEnv.getProperty("sl.buildSessionId"), null, agentEnv.getProperty("sl.proxy")),
                agentEnv.getProperty("sl.server"), agentEnv.getProperty("sl.customerId"), agentEnv.getProperty("sl.workspace"), agentEnv.getProperty("sl.branchName"), agentEnv.getProperty("sl.buildName"),
                agentEnv.getProperty("sl.appName"), null, null, Boolean.parseBoolean(agentEnv.getProperty("sl.recursive")), agentEnv.getProperty("sl.includes"),
                agentEnv.getProperty("sl.excludes"),null,null,false, null, null,true, null, null, null, null ,
                Integer.valueOf(0), null, null, new ArrayList<>());
    }
}
