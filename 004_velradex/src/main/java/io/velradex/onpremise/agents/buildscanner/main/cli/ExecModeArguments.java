/*
 * Defines what each mode's parsed-argument object exposes: its execution mode, the token or
 * token-file path, the non-zero exit code flag, and a method that maps the arguments onto an
 * UpgradeConfiguration.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

public interface ExecModeArguments {
    ExecMode getExecMode();
    void setExecMode(ExecMode mode);
    void mapArguments(UpgradeConfiguration configuration);
    void setToken(String token);
    String getToken();
    String getTokenFile();
    void setTokenFile(String tokenFile);
    boolean isEnableNoneZeroErrorCode();
}
