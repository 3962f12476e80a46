/*
 * Names the possible test selection states, including timeout and error outcomes.
 */
package io.velradex.onpremise.agents.tia.core;

public enum TestSelectionStatus {
	recommendedTests,
	disabled,
	disabledByConfiguration,
	recommendationsTimeout,
	recommendationsTimeoutOnServer,
	error}
