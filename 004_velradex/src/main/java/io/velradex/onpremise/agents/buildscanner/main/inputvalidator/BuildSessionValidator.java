/*
 * Base class for build-session validators. Subclasses implement validate for their input type.
 * They share one ValidationResult per instance, a PackagesIncludedValidator that is either
 * supplied or created by default, and a helper that formats missing-argument messages.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import lombok.Data;

@Data
public abstract class BuildSessionValidator<T> {

    private static final String MISSED_ARG_FMT = "missing mandatory argument '%s'";

    protected final PackagesIncludedValidator packagesIncludedValidator;
    /**
     * Created along with the validator and never reset here, so results build up across validate
     * calls.
     */
    protected ValidationResult validationResult = new ValidationResult();

    public BuildSessionValidator() {
        this.packagesIncludedValidator = new PackagesIncludedValidator();
    }

    public BuildSessionValidator(PackagesIncludedValidator packagesIncludedValidator) {
        this.packagesIncludedValidator = packagesIncludedValidator;
    }

    public abstract ValidationResult validate(ExecMode execMode, T bsInput);

    /**
     * For example, "buildName" gives "missing mandatory argument 'buildName'".
     */
    protected String buildMissedArgumentError(String argName) {
        return String.format(MISSED_ARG_FMT, argName);
    }
}
