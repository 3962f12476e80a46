/*
 * Checks a plugin configuration before a scan and rejects it by throwing IntegrationException with
 * a readable message; returning normally means it passed. validate first requires a token or a
 * token file. It then asks BuildSessionIdFlowResolver which flow the two create flags select and
 * dispatches on it. The two creation flows copy the relevant plugin fields, with the exec mode,
 * into one of the two input validators built in the constructor. The existing-session flow only
 * needs one of three identifiers to be present.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.BuildSessionInput;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.BuildSessionInputValidator;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.PullRequestBuildSessionInput;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.PullRequestBuildSessionInputValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.BuildSessionFlow;
import io.velradex.onpremise.agents.infra.configuration.validation.BuildSessionIdFlowResolver;
import io.velradex.onpremise.agents.infra.configuration.validation.PluginConfigPackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class VelradexPluginInfoValidator {
	private final BuildSessionInputValidator buildSessionInputValidator;
	private final PullRequestBuildSessionInputValidator pullRequestBuildSessionInputValidator;

	/**
	 * Each validator gets its own PluginConfigPackagesIncludedValidator instance, so the two share
	 * no state.
	 */
	public VelradexPluginInfoValidator() {
		this.buildSessionInputValidator = new BuildSessionInputValidator(new PluginConfigPackagesIncludedValidator());
		this.pullRequestBuildSessionInputValidator = new PullRequestBuildSessionInputValidator(
				new PluginConfigPackagesIncludedValidator());
	}

	/**
	 * Stops at the first failed rule. The token check runs before the flow is resolved, so a
	 * missing token is reported even when the create flags are also ambiguous.
	 */
	public void validate(VelraDexPluginInfo pluginInfo, ModesOptions.ExecMode execMode) {
		String token = pluginInfo.getToken();
		String tokenFile = pluginInfo.getTokenFile();
		// Either value suffices, and an empty string counts as absent. For example, token "" with
		// tokenFile "/x" passes.
		if (StringUtils.isNullOrEmpty(token) && StringUtils.isNullOrEmpty(tokenFile)) {
			throw new IntegrationException("both 'token' and 'tokenFile' cannot be null");
		}

		BuildSessionFlow bsidFlow = BuildSessionIdFlowResolver.resolveFlow(pluginInfo.isCreateBuildSessionId(),
				pluginInfo.isCreatePRBuildSessionId());
		switch (bsidFlow) {
		case CREATE_BUILD_SESSION:
			validateCreateBuildSessionInput(pluginInfo, execMode);
			break;
		case CREATE_PR_BUILD_SESSION:
			validateCreatePullRequestBuildSessionInput(pluginInfo, execMode);
			break;
		case RESOLVE_EXISTING_SESSION:
			validateExistingBuildSessionInput(pluginInfo);
			break;
		// The message attached here describes the case where both create flags are true.
		case ERROR_AMBIGUOUS_PARAMS:
			throw new IntegrationException(
					"Ambiguous data: createPRBuildSessionId = true and createBuildSessionId=true, cannot create build session id.");
		// Any other flow value passes with no further checks.
		default:
			break;
		}
	}

	private void validateCreatePullRequestBuildSessionInput(VelraDexPluginInfo pluginInfo,
			ModesOptions.ExecMode execMode) {
		// All errors the validator finds are joined by toStringErrors into one exception message,
		// rather than reported one at a time.
		ValidationResult validationResult = pullRequestBuildSessionInputValidator.validate(execMode,
				new PullRequestBuildSessionInput(pluginInfo.getBuildSessionId(), pluginInfo.getAppName(),
						pluginInfo.getRepositoryUrl(), pluginInfo.getPullRequestNumber(), pluginInfo.getLatestCommit(),
						pluginInfo.getTargetBranch(), pluginInfo.getPackagesIncluded()));
		if (!validationResult.isValid()) {
			throw new IntegrationException(String.format(
					"'createPRBuildSessionId' is true, but the following errors were detected: %s",
					validationResult.toStringErrors()));
		}

	}

	private void validateCreateBuildSessionInput(VelraDexPluginInfo pluginInfo, ModesOptions.ExecMode execMode) {
		ValidationResult validationResult = buildSessionInputValidator.validate(execMode,
				new BuildSessionInput(pluginInfo.getBuildSessionId(), pluginInfo.getAppName(), pluginInfo.getBuildName(),
						pluginInfo.getBranchName(), pluginInfo.getPackagesIncluded()));
		if (!validationResult.isValid()) {
			throw new IntegrationException(String
					.format("'createBuildSessionId' is true, but the following errors were detected: %s", validationResult.toStringErrors()));
		}
	}

	/**
	 * Passes if any one of buildSessionIdFile, buildSessionId or labId is non-empty.
	 */
	private void validateExistingBuildSessionInput(VelraDexPluginInfo pluginInfo) {
		if (StringUtils.isNullOrEmpty(pluginInfo.getBuildSessionIdFile())
				&& StringUtils.isNullOrEmpty(pluginInfo.getBuildSessionId())
				&& StringUtils.isNullOrEmpty(pluginInfo.getLabId())) {
			throw new IntegrationException(
					"'createBuildSessionId' is false, either 'buildSessionId' or 'labId' must be provided");
		}
	}

	/**
	 * Returns the same instance that validate uses.
	 */
	public BuildSessionInputValidator getBuildSessionInputValidator() {
		return buildSessionInputValidator;
	}
}
