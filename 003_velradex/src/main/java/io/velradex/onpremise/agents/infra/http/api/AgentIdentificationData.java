/*
 * Immutable value carrying nine identification strings, built through the all-args constructor in
 * field order and read by AgentIdentificationDataHolder.setAgentIdentificationData to fill request
 * metadata headers.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public final class AgentIdentificationData {

	private final String agentType;

	private final String agentVersion;

	private final String labId;

	private final String appName;

	private final String branchName;

	private final String buildName;

	private final String buildSessionId;

	private final String testProjectId;

	private final String targetTestProjectId;
}
