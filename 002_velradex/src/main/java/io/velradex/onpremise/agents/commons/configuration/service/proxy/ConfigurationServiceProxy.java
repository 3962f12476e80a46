/*
 * Builds the remote-configuration URL from the configuration given at construction, sends it with
 * the inherited HTTP client and unwraps the data member of the reply. Every failure (a non-OK
 * status, an empty body or a thrown exception) ends as a null result, so callers must check for
 * null rather than catch anything.
 */
package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Reads an agent's remote configuration:
 * GET /v2/agents/configuration?agentType=&appName=&branchName=&testStage=&labId=&buildSessionId=
 * answering {data: {...}}.
 */
public class ConfigurationServiceProxy<T extends SLAgentConfiguration & SLRemoteConfiguration> extends SLServiceProxy {
	private static final Logger LOG = LogFactory.getLogger(ConfigurationServiceProxy.class);

	private final T configuration;

	public ConfigurationServiceProxy(T configuration) {
		super(configuration);
		this.configuration = configuration;
	}

	@Override
	public String getTag() {
		return "CFG";
	}

	/**
	 * @return the configuration, or null when it could not be read (the failure is logged)
	 */
	public ConfigurationResponse sendGetConfigurationRequest() {
		// The agent identity comes from the SLRemoteConfiguration side of T, while
		// getBuildSessionId comes from SLAgentConfiguration, which is why T must be both.
		String url = new UrlBuilder()
				.withHost(getServer())
				.withPath("v2", "agents", "configuration")
				.withQueryParam("agentType", configuration.getAgentType())
				.withQueryParam("appName", configuration.getAppName())
				.withQueryParam("branchName", configuration.getBranchName())
				.withQueryParam("testStage", configuration.getTestStage())
				.withQueryParam("labId", configuration.getLabId())
				.withQueryParam("buildSessionId", configuration.getBuildSessionId())
				.build();
		try {
			SLHttpResult<GetConfigurationResponse> result = getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), url, GetConfigurationResponse.class));
			// An OK status with no parsed body also counts as a failure, and a body lacking data
			// still yields null from getData below.
			if (!result.isStatusCodeOk() || result.getResponseObject() == null) {
				LOG.warn("Failed to get the remote configuration, status: {}", result.getStatusCode());
				return null;
			}
			return result.getResponseObject().getData();
		} catch (Exception e) {
			// Exceptions from sending or deserializing are logged through the inherited logError
			// and reported as null, the same as a bad status.
			logError("Failed to get the remote configuration", e);
			return null;
		}
	}

	@Data
	public static class GetConfigurationResponse {
		private ConfigurationResponse data;
	}
}
