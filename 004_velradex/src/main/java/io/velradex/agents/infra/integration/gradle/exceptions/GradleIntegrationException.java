package io.velradex.agents.infra.integration.gradle.exceptions;

import io.velradex.agents.infra.integration.exceptions.IntegrationException;

/**
 * The base class for the hierarchy of Gradle clean machine integration exceptions.
 *
 */

public class GradleIntegrationException extends IntegrationException {

	/**
	 * Carries only a message, so callers wrap the cause text themselves rather than chaining the
	 * original exception.
	 */
	public GradleIntegrationException(String message) {
		super(message);
	}
	
}
