/*
 * Sends one part of a build scan's class mapping to the server and reports whether the server
 * accepted it. sendBuildScanData chains four steps, each feeding the next, inside a Try. First,
 * prepareRequestData hashes the scan's class signatures and attaches metadata built from agent
 * environment properties. Next, prepareRequest targets the partial build-mapping endpoint,
 * sendPostRequest posts it through the inherited HTTP client with retry, and extractResultData
 * reduces the reply to its status.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.ClassMappingBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.MetaDataBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildMappingResponse;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.List;
import java.util.Map;

public class BuildScanDataServiceProxy extends FtvServiceProxy {

    public BuildScanDataServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return this.getClass().getName();
    }

    /** public interface */
    public Try<Boolean> sendBuildScanData(BuildScanData buildScanData, int partNum) {
        // Each map step receives the previous step's output, so the order here must match the step
        // methods' parameter types.
        return Try.of(() -> prepareRequestData(buildScanData, partNum))
                  .map(this::prepareRequest)
                  .map(this::sendPostRequest)
                  .map(this::extractResultData);
    }


    /** steps */
    BuildMappingRequest prepareRequestData(BuildScanData buildScanData, int partNum) {
        List<HashedClassData> classMapping = prepareBuildMappingRequestMappings(buildScanData);
        // An empty mapping is rejected before any metadata is built or any request is sent, so a
        // scan with no mapped class signatures never reaches the server.
        if (classMapping.size() == 0) {
            throw new BuildScanDataServiceProxyException("posting build maps for empty scans isn't allowed");
        }
        // The scan arguments are built once and feed both the metadata map and the integration
        // build dependencies passed below.
        ScanModeArguments scanArguments = prepareBuildMappingRequestMetaScanModeArguments();
        Map<String, Object> meta = prepareBuildMappingRequestMeta(partNum, scanArguments);
        // The second constructor argument is always null on this path.
        return new BuildMappingRequest(meta, null, classMapping, scanArguments.getIntegBuildDependencies());
    }

    SLHttpRequest<BuildMappingResponse> prepareRequest(BuildMappingRequest buildMappingRequest) {
        // The host comes from the inherited getServer, and the path segments join into
        // v5/agents/partial-buildmapping.
        String url = new UrlBuilder().withHost(getServer())
                .withPath("v5", "agents", "partial-buildmapping").build();
        return new SLHttpRequest<>(getTag(), url, buildMappingRequest, BuildMappingResponse.class);
    }

    SLHttpResult<BuildMappingResponse> sendPostRequest(SLHttpRequest<BuildMappingResponse> request) {
        return getHttpClient().sendPostRetry(request);
    }

    /**
     * Only the status code is inspected and the response body is ignored, so a non-OK status
     * yields false rather than an exception here.
     */
    boolean extractResultData(SLHttpResult<BuildMappingResponse> response) {
        return response.isStatusCodeOk();
    }

    /** helpers */
    private List<HashedClassData> prepareBuildMappingRequestMappings(BuildScanData buildScanData) {
        // A fresh builder is created on every call, so no mapping state is kept between parts.
        ClassMappingBuilder mapper = new ClassMappingBuilder();
        return mapper.build(buildScanData.getClassSignatures());
    }

    private Map<String, Object> prepareBuildMappingRequestMeta(int partNum, ScanModeArguments scanArguments) {
        MetaDataBuilder metaDataBuilder = new MetaDataBuilder(scanArguments);
        Map<String, Object> meta = metaDataBuilder.build();
        // These keys are written after the builder runs, so they replace any same-named entries it
        // produced; this also requires the built map to accept put.
        meta.put("labId", agentEnv.getProperty("sl.labId"));
        // The part number is sent as text, so partNum 3 becomes "3".
        meta.put("partId", String.valueOf(partNum));
        return meta;
    }

    private ScanModeArguments prepareBuildMappingRequestMetaScanModeArguments() {
        // Arguments are positional and come from sl.* environment properties. sl.recursive goes
        // through Boolean.parseBoolean, so a missing value or anything other than "true" in any
        // case becomes false.
        return new ScanModeArguments(
                ModesOptions.ExecMode.SCAN,
                new BaseBuildModeArguments.BuildGeneralAttributes(
                                agentEnv.getProperty("sl.token"),
                                null,
                                agentEnv.getProperty("sl.buildSessionId"),
                                null,
                        agentEnv.getProperty("sl.proxy")),
                agentEnv.getProperty("sl.server"),
                agentEnv.getProperty("sl.customerId"),
                agentEnv.getProperty("sl.workspace"),
                agentEnv.getProperty("sl.branchName"),
                agentEnv.getProperty("sl.buildName"),
                agentEnv.getProperty("sl.appName"),
                null,
                null,
                Boolean.parseBoolean(agentEnv.getProperty("sl.recursive")),
                agentEnv.getProperty("sl.includes"),
                agentEnv.getProperty("sl.excludes"),
                null,
                null,
                false,
                null,
                null,
                true,
                null,
                null,
                null,
                null,
                0,
                null,
                null
        );
    }
}
