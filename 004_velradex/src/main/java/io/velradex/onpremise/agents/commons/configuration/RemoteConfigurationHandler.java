package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationResponse;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * This procedure checks for configuration changes in the configuration service, and applies them on the configurationData field provided in the ctor.
 *  
 * It is also responsible to notify property change listeners once the configuration is applied.
 * 
 *  NOTE: Propagation of the configuration change to the Agent itself is done via the listeners.
 */
public class RemoteConfigurationHandler<T extends SLAgentConfiguration & SLRemoteConfiguration> extends Procedure {
	
	/**
	 * Not final, so the logger can be reassigned.
	 */
	private static Logger LOG = LogFactory.getLogger(RemoteConfigurationHandler.class);
	
	// Holds the configuration data to be updated with the remote configuration data.
	@Getter
	private T configurationData;
	
	// Last remote configuration data that we fetched from the configuration service.
	private ConfigurationResponse lastRemoteConfiguration;
	
	// Proxy for communicating with the configuration service.
	@Getter
	@Setter
	private ConfigurationServiceProxy<T> configurationServiceProxy;
	
	// A list of all clients that needs to be notified when configuration is reloaded. 
	@Getter
	@Setter
	private List<ConfigurationListener<T>> listeners = new ArrayList<>();

	public RemoteConfigurationHandler(T configurationData) {
		this.configurationData = configurationData;
	}
	
	/**
	 * Listeners fire only when the response differs from the last applied one, so polling an
	 * unchanged configuration repeatedly does nothing; a null response keeps the previous state.
	 */
	@Override
	public void execute() {
		//fetch configuration from the configuration service
		ConfigurationResponse remoteConfiguration = getRemoteConfiguration();

		// if any remote configuration exists and is different from current configuration -> apply changes
		if (remoteConfiguration != null && !remoteConfiguration.equals(lastRemoteConfiguration)) {
			// Stored before applying, so a response that partly fails to apply is not retried
			// until the service returns something different.
			lastRemoteConfiguration = remoteConfiguration;
			applyRemoteConfigurationChange();
		}
	}

	public void addListener(ConfigurationListener<T> configurationListener) {
		listeners.add(configurationListener);
	}

	protected ConfigurationResponse getRemoteConfiguration() {
		
		// Proxy is created lazily on first fetch unless one was injected through the setter.
		if(configurationServiceProxy == null){
			configurationServiceProxy = new ConfigurationServiceProxy<T>(configurationData);
		}
		
		return configurationServiceProxy.sendGetConfigurationRequest();
	}

	private void applyRemoteConfigurationChange() {
		
		Map<String, Object> remoteConfig = lastRemoteConfiguration.getProperties();
		List<String> modifiedProps = new ArrayList<>();
		List<String> failedModifyProps = new ArrayList<>();
		
		boolean configEmpty = true;

		for (Map.Entry<String, Object> configurationItem: remoteConfig.entrySet()) {

			String propertyName = configurationItem.getKey();
			Object value = configurationItem.getValue();

			// Only one nesting level is flattened: a map value under "a" with key "b" sets
			// property "a.b"; deeper maps are passed as values to that dotted name.
			if (value instanceof HashMap) {
				HashMap<String, ?> nestedMap = (HashMap<String, ?>) value;
				for(String key: nestedMap.keySet()){
					String newPropertyName = propertyName + "." + key;
					// Each property is set independently, so earlier successes stay applied when a
					// later one fails.
					if (ReflectionUtils.setValueSafe(configurationData, newPropertyName, nestedMap.get(key))) {
						modifiedProps.add(newPropertyName);
					}
					else {
						failedModifyProps.add(newPropertyName);
					}
				}
			}
			
			else if(ReflectionUtils.setValueSafe(configurationData, propertyName, value)){
				modifiedProps.add(propertyName);
			}
			
			else{
				failedModifyProps.add(propertyName);
			}

			// Set for every entry, success or failure; only an empty property map suppresses
			// notification and logging.
			configEmpty = false;
		}
		
		if(!configEmpty) {
			notifyRemoteConfigurationChanged(modifiedProps, failedModifyProps);
		}
	}

	private void notifyRemoteConfigurationChanged(List<String> modifiedProps, List<String> failedModifyProps) {
		
		// Listeners are skipped when nothing changed, but the log message and lifecycle events are
		// still emitted when every update failed.
		if(!modifiedProps.isEmpty()){
			notifyListeners();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("updated properties: ").append(modifiedProps);
		
		if(!failedModifyProps.isEmpty()){
			builder.append(", failed update properties:").append(failedModifyProps);
		}
		
		String msg = "Remote configuration was applied - " + builder.toString();
		LOG.info(msg);
		AgentLifeCycle.notifyInfoMsg(msg);
		AgentLifeCycle.notifyConfigurationChange(configurationData);
	}
	

	private void notifyListeners() {
		for(ConfigurationListener<T> listener: listeners){
			// Each listener gets its own clone, so one listener modifying its copy cannot affect
			// the others or the held configuration.
			T cloned = (T) configurationData.cloneIt();
			listener.onConfigurationChanged(cloned);
		}
	}
}
