/*
 * Package validator for the packagesIncluded setting that lets entries starting with "$" skip the
 * identifier and trailing-dot checks, while the forbidden and too-wide checks still apply to them.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import java.util.List;

public class PluginConfigPackagesIncludedValidator extends PackagesIncludedValidator {

    private static final String ENV_VAR_REFERENCE_PREFIX = "$";
    private static final String PACKAGES_INCLUDED_PARAMETER_NAME = "packagesIncluded";

    public PluginConfigPackagesIncludedValidator() {
        super(PACKAGES_INCLUDED_PARAMETER_NAME);
    }

    @Override
    protected void checkPackageIdentifier(List<String> errors, String trimmedPkg) {
        // Tested on the trimmed entry, so " $PKGS" after a comma is skipped too.
        if (isEnvironmentVariableReference(trimmedPkg)) {
            return;
        }
        else {
            super.checkPackageIdentifier(errors, trimmedPkg);
        }
    }

    private boolean isEnvironmentVariableReference(String s) {
        return s.startsWith(ENV_VAR_REFERENCE_PREFIX);
    }
}
