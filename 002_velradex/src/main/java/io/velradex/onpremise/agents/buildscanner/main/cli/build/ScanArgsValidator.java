/*
 * Checks parsed scan-mode arguments and collects every problem into one ValidationResult instead
 * of stopping at the first one.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.infra.configuration.validation.ConfigValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class ScanArgsValidator implements ConfigValidator<ScanModeArguments> {

	private static final String PACKAGES_INCLUDED_PARAMETER_NAME = "packagesIncluded or pi";

	private final PackagesIncludedValidator packagesIncludedValidator;

	public ScanArgsValidator() {
		super();
		this.packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
	}

	@Override
	public ValidationResult validate(ScanModeArguments scanArgs) {
		ValidationResult validationResult = new ValidationResult();

		// Without a build session id, both the app name and the included packages must be
		// supplied. For example, if buildSessionId, appname and packagesincluded are all empty,
		// the result holds two errors before the packages check runs.
		if (StringUtils.isNullOrEmpty(scanArgs.getBuildSessionId())) {
			if (StringUtils.isNullOrEmpty(scanArgs.getAppname())) {
				validationResult.addError("'appname' must be provided, if 'buildSessionId' is not provided.");
			}

			if (StringUtils.isNullOrEmpty(scanArgs.getPackagesIncluded())) {
				validationResult.addError("'packagesincluded' must be provided, if 'buildSessionId' is not provided.");
			}
		}

		// Runs whether or not a session id was given, and its errors are added to the same result
		// that is returned.
		ValidationResult packagesIncludedValidationResult = packagesIncludedValidator.validate(scanArgs.getPackagesIncluded());
		return validationResult.add(packagesIncludedValidationResult);
	}
}
