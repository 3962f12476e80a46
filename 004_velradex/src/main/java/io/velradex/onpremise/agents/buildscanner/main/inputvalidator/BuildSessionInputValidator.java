/*
 * Validates a BuildSessionInput for a given exec mode and collects the errors in the
 * ValidationResult inherited from BuildSessionValidator. When a build session id is present,
 * nothing else is checked. Otherwise app, build and branch must each be non-empty, and the error
 * messages name them in the mode's NamingStyle spelling. The packages-included value is validated
 * as well.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import static io.velradex.onpremise.agents.infra.utils.StringUtils.isNullOrEmpty;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import lombok.Data;

@Data
public class BuildSessionInputValidator extends BuildSessionValidator<BuildSessionInput> {

     public BuildSessionInputValidator() {
     }

     public BuildSessionInputValidator(PackagesIncludedValidator packagesIncludedValidator) {
         super(packagesIncludedValidator);
     }

    /**
     * Errors build up in the shared field, so repeated calls on one instance return the same
     * object holding errors from every call. For example, CONFIG mode with an empty id and an
     * empty app yields "missing mandatory argument 'appname'".
     */
    public ValidationResult validate(ExecMode execMode, BuildSessionInput bsInput) {
        NamingStyle style = NamingStyle.getStyle(execMode);
        if (isNullOrEmpty(bsInput.getBuildSessionId())) {
            if (isNullOrEmpty(bsInput.getAppName())) {
                validationResult.addError(buildMissedArgumentError(style.getAppPropertyName()));
            }
            if (isNullOrEmpty(bsInput.getBuild())) {
                validationResult.addError(buildMissedArgumentError(style.getBuildPropertyName()));
            }
            if (isNullOrEmpty(bsInput.getBranch())) {
                validationResult.addError(buildMissedArgumentError(style.getBranchPropertyName()));
            }

            // Runs only when there is no session id; its errors are merged into the same result.
            ValidationResult packagesValidationResult = packagesIncludedValidator.validate(bsInput.getPackagesIncluded());
            validationResult.add(packagesValidationResult);
        }

        return validationResult;
    }
}
