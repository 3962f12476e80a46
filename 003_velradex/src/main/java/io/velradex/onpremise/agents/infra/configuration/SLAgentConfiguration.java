/*
 * Base type for agent configurations that supply a token, server, proxy and build session id;
 * getValues gathers those four abstract getters into one value object.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.Data;

public abstract class SLAgentConfiguration extends StringableConfiguration {

	public abstract String getToken();
	
	public abstract String getBuildSessionId();

	public abstract String getServer();

	public abstract String getProxy();

	public SLAgentConfigurationValues getValues() {
		return new SLAgentConfigurationValues(getToken(), getServer(), getProxy(), getBuildSessionId());
	}

	@Data
	public static class SLAgentConfigurationValues {
		private String token;
		private String server;
		private String proxy;
		private String buildSessionId;

		public SLAgentConfigurationValues(String token, String server, String proxy, String buildSessionId) {
			this.token = token;
			this.server = server;
			this.proxy = proxy;
			this.buildSessionId = buildSessionId;
		}
	}


}
