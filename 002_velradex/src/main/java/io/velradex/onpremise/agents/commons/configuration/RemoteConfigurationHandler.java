/*
 * Pulls configuration from the remote service and writes the changed values onto the local
 * configuration object through its setters. execute fetches a response through a lazily created
 * ConfigurationServiceProxy and applies it only when it differs from the previous one.
 * applyRemoteConfigurationChange flattens the property map and tries each entry.
 * notifyRemoteConfigurationChanged then logs the outcome and reports it to AgentLifeCycle, and if
 * anything was set it calls each registered listener.
 */
package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.SlMapUtils;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationResponse;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

public class RemoteConfigurationHandler<T extends SLAgentConfiguration & SLRemoteConfiguration> extends Procedure {

	private static Logger LOG = LogFactory.getLogger(RemoteConfigurationHandler.class);

	@Getter
	private T configurationData;

	/**
	 * Last response seen; execute compares each new response with it through equals, so an
	 * unchanged response causes no work.
	 */
	private ConfigurationResponse lastRemoteConfiguration;

	@Getter
	@Setter
	private ConfigurationServiceProxy<T> configurationServiceProxy;

	@Getter
	@Setter
	private List<ConfigurationListener<T>> listeners = new ArrayList<>();

	public RemoteConfigurationHandler(T configurationData) {
		this.configurationData = configurationData;
	}

	@Override
	public void execute() {
		ConfigurationResponse remoteConfiguration = getRemoteConfiguration();

		if (remoteConfiguration != null && !remoteConfiguration.equals(lastRemoteConfiguration)) {
			// The response is recorded before it is applied, so entries whose setters fail are not
			// retried until the remote response itself changes.
			lastRemoteConfiguration = remoteConfiguration;

			applyRemoteConfigurationChange();
		}
	}

	public void addListener(ConfigurationListener<T> configurationListener) {
		listeners.add(configurationListener);
	}

	protected ConfigurationResponse getRemoteConfiguration() {
		if (configurationServiceProxy == null) {
			// Built on first use when no proxy was injected through the setter.
			configurationServiceProxy = new ConfigurationServiceProxy<T>(configurationData);
		}
		
		return configurationServiceProxy.sendGetConfigurationRequest();
	}

	private void applyRemoteConfigurationChange() {
		Map<String, Object> remoteConfig = lastRemoteConfiguration.getProperties();

		Map<String, Object> modifiedProps = new LinkedHashMap<>();
		Map<String, Object> failedModifyProps = new LinkedHashMap<>();

		boolean configEmpty = true;
		Map<String, Object> flatRemoteConfig = SlMapUtils.toFlatMap(remoteConfig);
		for (Map.Entry<String, Object> configurationItem : flatRemoteConfig.entrySet()) {
			String propertyName = configurationItem.getKey();
			
			Object value = configurationItem.getValue();
			
			// Entries are sorted into the two maps by setter outcome. For example, with a flat map
			// {a=1, b=2} where only a's setter succeeds, the log reads updated properties: {a=1},
			// failed update properties:{b=2}, and listeners are still notified.
			if (ReflectionUtils.setValueSafeViaSetter(configurationData, propertyName, value, false)) {
				modifiedProps.put(propertyName, value);
			} else {
				failedModifyProps.put(propertyName, value);
			}
			configEmpty = false;
		}

		// Only an empty flat map skips notification; a response whose entries all failed is still
		// logged and reported.
		if (!configEmpty) {
			notifyRemoteConfigurationChanged(modifiedProps, failedModifyProps);
		}
	}

	private void notifyRemoteConfigurationChanged(Map<String, Object> modifiedProps,
			Map<String, Object> failedModifyProps) {
		if (!modifiedProps.isEmpty()) {
			notifyListeners();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("updated properties: ").append(modifiedProps);
		if (!failedModifyProps.isEmpty()) {
			builder.append(", failed update properties:").append(failedModifyProps);
		}

		String msg = "Remote configuration was applied - " + builder.toString();
		LOG.info(msg);
		AgentLifeCycle.notifyInfoMsg(msg);
		AgentLifeCycle.notifyConfigurationChange(configurationData);
	}

	private void notifyListeners() {
		for (ConfigurationListener<T> listener : listeners) {
			// Each listener gets the result of its own cloneIt call instead of configurationData
			// itself.
			T cloned = (T) configurationData.cloneIt();
			listener.onConfigurationChanged(cloned);
		}
	}
}
