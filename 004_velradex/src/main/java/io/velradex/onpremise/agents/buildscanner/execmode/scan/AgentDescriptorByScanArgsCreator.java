/*
 * Builds the AgentDescriptor that identifies a build-scanner agent, taking app name, build session
 * id and module name from the scan arguments when they are given and leaving them null otherwise.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.buildscanner.main.App;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;

public class AgentDescriptorByScanArgsCreator implements AgentDescriptorCreator {

	private boolean withPing;
	private ScanModeArguments arguments;

	/**
	 * With no arguments the three argument-derived fields come out null and ping is off.
	 */
	public AgentDescriptorByScanArgsCreator() {
		this(null, false);
	}

	public AgentDescriptorByScanArgsCreator(ScanModeArguments arguments) {
		this(arguments, false);
	}

	public AgentDescriptorByScanArgsCreator(ScanModeArguments arguments, boolean withPing) {
		this.arguments = arguments;
		this.withPing = withPing;
	}

	/**
	 * Each call builds a new descriptor. The sixth field is always null, and the version comes
	 * from App.getAppVersion().
	 */
	@Override
	public AgentDescriptor create() {
		return new AgentDescriptor(
				AgentType.BuildScanner,
				App.getAppVersion(),
				arguments != null ? arguments.getAppname() : null,
				arguments != null ? arguments.getBuildSessionId() : null,
				arguments != null ? arguments.getModuleName() : null,
				null,
				withPing
		);
	}
}
