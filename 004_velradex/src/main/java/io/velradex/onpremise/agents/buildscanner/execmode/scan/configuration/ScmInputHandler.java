/*
 * Builds the Git work configuration for a scan. It resolves four SCM settings (provider, provider
 * version, SCM type and base URL) and passes them, with the workspace path, to
 * GitWorkConfigurationFactory. Each setting uses the same precedence: a non-empty scan-mode
 * argument wins, then the value from the scan configuration's SCM settings, otherwise null. The
 * fields are read on every call, so replacing them through the generated setters changes the next
 * result.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfigurationFactory;
import io.velradex.onpremise.agents.infra.git.configuration.ScmSettings;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ScmInputHandler {
    /**
     * Command-line scan arguments; any non-empty value here overrides the matching value in
     * configurationInfo.
     */
    private ScanModeArguments scanArgs;
    private ScanConfigurationInfo configurationInfo;

    public GitWorkConfiguration createGitWorkConfiguration() {
        // getScmSettings() is dereferenced whenever the matching argument is empty, so it must be
        // non-null unless all four arguments are given.
        String gitProviderInput = resolveGitProviderInput();
        String gitProviderVersion = resolveGitProviderVersion();
        String scmTypeInput = resolveScmTypeInput();
        String baseUrlInput = resolveBaseUrl();

        return GitWorkConfigurationFactory.createConfiguration(configurationInfo, scanArgs.getWorkspacePath(),
                new ScmSettings(gitProviderInput, gitProviderVersion, baseUrlInput, scmTypeInput));
    }

    private String resolveScmTypeInput() {
        String scm = null;
        if (StringUtils.isNotEmpty(scanArgs.getScm())) {
            scm = scanArgs.getScm();
        } else if (StringUtils.isNotEmpty(configurationInfo.getScmSettings().getType())) {
            scm = configurationInfo.getScmSettings().getType();
        }

        return scm;
    }

    /**
     * Example: an empty argument and a configured provider yield the configured provider, while a
     * non-empty argument yields the argument whatever the configuration holds.
     */
    private String resolveGitProviderInput() {
        String provider = null;
        if (StringUtils.isNotEmpty(scanArgs.getScmProvider())) {
            provider = scanArgs.getScmProvider();
        } else if (!StringUtils.isNullOrEmpty(configurationInfo.getScmSettings().getGitProvider())) {
            provider = configurationInfo.getScmSettings().getGitProvider();
        }
        return provider;
    }

    private String resolveGitProviderVersion() {
        if (StringUtils.isNotEmpty(scanArgs.getScmVersion())) {
            return scanArgs.getScmVersion();
        } else if (StringUtils.isNotEmpty(configurationInfo.getScmSettings().getVersion())) {
            return configurationInfo.getScmSettings().getVersion();
        }

        return null;
    }

    private String resolveBaseUrl() {
        if (StringUtils.isNotEmpty(scanArgs.getScmBaseUrl())) {
            return scanArgs.getScmBaseUrl();
        } else if (StringUtils.isNotEmpty(configurationInfo.getScmSettings().getBaseUrl())) {
            return configurationInfo.getScmSettings().getBaseUrl();
        }

        return null;
    }


}
