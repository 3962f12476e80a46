/*
 * validate starts from the defaults git and github and replaces each with the parsed setting when
 * it names a known value. Unknown values add a warning to a ValidationResult instead. The
 * ScmValidationResult returned bundles those warnings with the two resolved values.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Resolves the SCM type and git provider of the settings. An empty value takes the default (git,
 * github); an unknown value also takes the default, with a warning.
 */
@AllArgsConstructor
public class ScmInputValidator {
    private static final String UNKNOWN_VALUE_FMT = "Unknown %s '%s', supported values are %s; '%s' is used instead";

    private final ScmSettings scmSettings;

    public ScmValidationResult validate() {
        ValidationResult validationResult = new ValidationResult();
        SCMType scmType = SCMType.git;
        GitProvider gitProvider = GitProvider.github;

        // Null settings or an empty type keep git with no warning. The value is trimmed before the
        // case-insensitive lookup, so " None " resolves to none.
        if (scmSettings != null && StringUtils.isNotEmpty(scmSettings.getType())) {
            SCMType resolved = SCMType.fromValue(scmSettings.getType().trim());
            if (resolved == null) {
                // The untrimmed value is quoted. For example, "svn" gives "Unknown scm 'svn',
                // supported values are [git, none]; 'git' is used instead".
                validationResult.addWarning(String.format(UNKNOWN_VALUE_FMT, "scm", scmSettings.getType(),
                        Arrays.toString(SCMType.values()), scmType));
            } else {
                scmType = resolved;
            }
        }

        // Same rule for the provider: a null from GitProvider.fromValue is treated as unknown, and
        // github stays.
        if (scmSettings != null && StringUtils.isNotEmpty(scmSettings.getGitProvider())) {
            GitProvider resolved = GitProvider.fromValue(scmSettings.getGitProvider().trim());
            if (resolved == null) {
                validationResult.addWarning(String.format(UNKNOWN_VALUE_FMT, "scmProvider", scmSettings.getGitProvider(),
                        Arrays.toString(GitProvider.values()), gitProvider));
            } else {
                gitProvider = resolved;
            }
        }

        // Warnings never fail validation, and scmType and gitProvider are never null because they
        // only change to a non-null resolved value.
        return new ScmValidationResult(validationResult, scmType, gitProvider);
    }

    @Getter
    @AllArgsConstructor
    public static class ScmValidationResult {
        private final ValidationResult validationResult;
        private final SCMType scmType;
        private final GitProvider gitProvider;
    }
}
