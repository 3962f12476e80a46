/*
 * Abstract base for validators that check one kind of build session arguments for a given
 * execution mode and report into a ValidationResult. Subclasses implement validate and can use the
 * shared packages-included validator and the missing-argument message helper.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class BuildSessionValidator<T> {

    private static final String MISSED_ARG_FMT = "missing mandatory argument '%s'";
    private static final String PACKAGES_INCLUDED_PARAMETER_NAME = "packagesIncluded";

    protected final PackagesIncludedValidator packagesIncludedValidator;
    protected ValidationResult validationResult = new ValidationResult();

    public BuildSessionValidator() {
        packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
    }

    /**
     * Lets a caller supply its own packages-included validator instead of the default one, which
     * is created for the parameter name packagesIncluded.
     */
    public BuildSessionValidator(PackagesIncludedValidator packagesIncludedValidator) {
        this.packagesIncludedValidator = packagesIncludedValidator;
    }

    public abstract ValidationResult validate(ModesOptions.ExecMode mode, T arguments);

    /**
     * For example, argName token yields: missing mandatory argument 'token'.
     */
    protected String buildMissedArgumentError(String argName) {
        return String.format(MISSED_ARG_FMT, argName);
    }
}
