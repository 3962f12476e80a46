/*
 * Posts one part of a build scan to the server as a partial build mapping for the current build
 * session. sendBuildScanData runs a fixed pipeline: it builds the request body from the scan data
 * and agent settings, then wraps it in an HTTP request with the session id and part number in the
 * URL. It posts that request through the inherited HTTP client and reduces the result to whether
 * the status was OK. Lab id, token, build session id and the other settings come from the
 * AgentEnvironment held by the parent proxy.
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
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.env.AgentId;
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
		// Tags requests with the fully qualified name of the runtime class.
		return this.getClass().getName();
	}
	
	
	
	/**
	 * Sends the collected build scan data
	 * 
	 * @param buildScanData
	 * @param partNum
	 * 
	 * @return		Try<Boolean>
	 * 				true - data sent successfully
	 * 				false - the server didn't answer with an OK status
	 * 
	 */
	public Try<Boolean> sendBuildScanData(BuildScanData buildScanData, int partNum) {
		
		// A non-OK server reply gives false rather than an exception; bad input raises
		// BuildScanDataServiceProxyException in prepareRequestData.
		return Try.of(() -> prepareRequestData(buildScanData, partNum))
				.map(req -> prepareRequest(req, partNum))
				.map(this::sendPostRequest)
				.map(this::extractResultData);
	}
	
	
	
	/**
	 * Rejects null data, part numbers below 1 and scans whose class mapping comes out empty. The
	 * same scan arguments feed both the metadata and the integration build dependencies.
	 */
	BuildMappingRequest prepareRequestData(BuildScanData buildScanData, int partNum) {
		Assert.notNull(buildScanData, "cannot send null scan data");
		
		if (partNum < 1) {
			throw new BuildScanDataServiceProxyException("part number must be >= 1");
		}
		
		List<HashedClassData> classMapping = prepareBuildMappingRequestMappings(buildScanData);
		if (classMapping.isEmpty()) {
			throw new BuildScanDataServiceProxyException("posting build maps for empty scans isn't allowed");
		}
		
		ScanModeArguments scanArguments = prepareBuildMappingRequestMetaScanModeArguments();
		Map<String, Object> meta = prepareBuildMappingRequestMeta(partNum, scanArguments);
		
		return new BuildMappingRequest(meta, null, classMapping, scanArguments.getIntegBuildDependencies());
	}
	
	
	SLHttpRequest<BuildMappingResponse> prepareRequest(BuildMappingRequest buildMappingRequest, int partNum) {
		Assert.notNull(buildMappingRequest, "cannot prepare a request of a null build-mapping");
		
		// For partNum 3 the path ends in build-sessions/{sl.buildSessionId}/parts/3, with the
		// agent id as a query parameter.
		String url = new UrlBuilder()
				.withHost(getServer())
				.withPath("v5", "agents", "partial-buildmapping",
						"build-sessions", agentEnv.getProperty("sl.buildSessionId"),
						"parts", String.valueOf(partNum))
				.withQueryParam("agentId", AgentId.getAgentId())
				.build();
		
		SLHttpRequest<BuildMappingResponse> request = new SLHttpRequest<>(getTag(), url,
				buildMappingRequest, BuildMappingResponse.class);
		// Marks the serialized body as an octet stream.
		request.setContentType(SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM);
		
		return request;
	}
	
	
	SLHttpResult<BuildMappingResponse> sendPostRequest(SLHttpRequest<BuildMappingResponse> request) {
		return getHttpClient().sendPostRetry(request);
	}
	
	
	/**
	 * Only the status is checked; the response body is ignored.
	 */
	boolean extractResultData(SLHttpResult<BuildMappingResponse> response) {
		return response.isStatusCodeOk();
	}
	
	
	
	
	List<HashedClassData> prepareBuildMappingRequestMappings(BuildScanData buildScanData) {
		ClassMappingBuilder mapper = new ClassMappingBuilder();
		return mapper.build(buildScanData.getClassSignatures());
	}
	
	
	
	/**
	 * labId and partId are put after the builder runs, so they replace any same-named entries it
	 * produced; partId is stored as a string, e.g. "3".
	 */
	Map<String, Object> prepareBuildMappingRequestMeta(int partNum, ScanModeArguments scanArguments) {
		Assert.notNull(scanArguments, "cannot create request mapping meta out of null scan args");
		
		MetaDataBuilder metaDataBuilder = new MetaDataBuilder(scanArguments);
		Map<String, Object> meta = metaDataBuilder.build();
		
		meta.put("labId", agentEnv.getProperty("sl.labId"));
		meta.put("partId", String.valueOf(partNum));
		
		return meta;
	}
	
	
	
	
	
	/**
	 * Builds the scan arguments positionally from environment properties. sl.recursive goes
	 * through Boolean.parseBoolean, so a missing value or anything but case-insensitive "true"
	 * becomes false, though the defaults layer supplies "true".
	 */
	ScanModeArguments prepareBuildMappingRequestMetaScanModeArguments() {
		
		return new ScanModeArguments(ModesOptions.ExecMode.SCAN
				, new BaseBuildModeArguments.BuildGeneralAttributes(agentEnv.getProperty("sl.token"), null, agentEnv.getProperty("sl.buildSessionId"), null, agentEnv.getProperty("sl.proxy"))
				, agentEnv.getProperty("sl.server"), agentEnv.getProperty("sl.customerId")
				, agentEnv.getProperty("sl.workspace"), agentEnv.getProperty("sl.branchName")
				, agentEnv.getProperty("sl.buildName"), agentEnv.getProperty("sl.appName")
				, null, null, Boolean.parseBoolean(agentEnv.getProperty("sl.recursive")), agentEnv.getProperty("sl.includes")
				, agentEnv.getProperty("sl.excludes")
				, null, null, false, null, null, true, null, null, null, null, Integer.valueOf(0)
				, null, null);
	}
}
