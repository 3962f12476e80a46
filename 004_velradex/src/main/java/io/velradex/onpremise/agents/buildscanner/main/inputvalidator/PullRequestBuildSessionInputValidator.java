/*
 * Checks pull-request build session input: when the build session id is null or empty, each
 * missing one of the five pull-request fields adds its own error, and the packages-included value
 * goes to the injected validator. All results collect in the inherited validationResult, which is
 * returned.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class PullRequestBuildSessionInputValidator extends BuildSessionValidator<PullRequestBuildSessionInput> {

	public PullRequestBuildSessionInputValidator(PackagesIncludedValidator packagesIncludedValidator){
		super(packagesIncludedValidator);
	}

	@Override
	public ValidationResult validate(ModesOptions.ExecMode execMode, PullRequestBuildSessionInput bsInput) {
        // The style supplies the app argument's name as the current exec mode spells it, so the
        // error names the option the user actually typed.
        NamingStyle style = NamingStyle.getStyle(execMode);

        // A non-empty id skips every check, so only what validationResult already held comes back.
        if (StringUtils.isNullOrEmpty(bsInput.getBuildSessionId())) {
			if (StringUtils.isNullOrEmpty(bsInput.getAppName())) {
				validationResult.addError(buildMissedArgumentError(style.getAppPropertyName()));
			}
			if (StringUtils.isNullOrEmpty(bsInput.getRepositoryUrl())) {
				validationResult.addError(buildMissedArgumentError("repositoryUrl"));
			}
			// Only null counts as missing here; zero or negative numbers pass.
			if (bsInput.getPullRequestNumber() == null) {
				validationResult.addError(buildMissedArgumentError("pullRequestNumber"));
			}
			if (StringUtils.isNullOrEmpty(bsInput.getLatestCommit())) {
				validationResult.addError(buildMissedArgumentError("latestCommit"));
			}
			if (StringUtils.isNullOrEmpty(bsInput.getTargetBranch())) {
				validationResult.addError(buildMissedArgumentError("targetBranch"));
			}

			ValidationResult packagesValidationResult = packagesIncludedValidator.validate(bsInput.getPackagesIncluded());
			validationResult.add(packagesValidationResult);
		}

		return validationResult;
	}
}
