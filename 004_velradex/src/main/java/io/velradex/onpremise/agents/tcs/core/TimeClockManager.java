/*
 * Holds a time-clock configuration and, at construction, pushes that configuration's sync interval
 * and enabled flag into a TimeClockServiceHandler. The handler is either passed in or built from
 * the configuration's token, server and proxy.
 */
package io.velradex.onpremise.agents.tcs.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.tcs.config.TimeClockConfiguration;
import io.velradex.onpremise.agents.tcs.config.TimeClockSettings;

import lombok.Getter;
import lombok.Setter;

public class TimeClockManager {
	private static final Logger LOG = LogFactory.getLogger(TimeClockManager.class);
	
	@Setter
	private TimeClockServiceHandler timeClockServiceHandler;	
	
	@Getter @Setter
	private TimeClockConfiguration configuration;
	
	
	public TimeClockManager(TimeClockConfiguration configuration, TimeClockServiceHandler timeClockServiceHandler) {
		this.configuration = configuration;
		
		TimeClockSettings timeClockSettings = configuration.getTimeClockSettings();	
		// Without time-clock settings the handler is explicitly disabled, and its sync interval is
		// left as it was.
		if (null != timeClockSettings) {
			timeClockServiceHandler.setTimeSyncIntervalSec(timeClockSettings.getSyncIntervalSec());
			timeClockServiceHandler.setEnabled(timeClockSettings.getEnabled());
		}		
		else {
			timeClockServiceHandler.setEnabled(false);
		}
	}
	
	
	/**
	 * The configuration must be non-null, because its getters run while the handler is built,
	 * before the other constructor is called.
	 */
	public TimeClockManager(TimeClockConfiguration configuration) {
		this(configuration, new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()));
	}
	
}
