/*
 * Common argument holder for the Maven/Gradle plugin modes, with Lombok generating accessors,
 * equality and both constructors for the mode, workspace path and non-zero exit flag. It meets
 * ExecModeArguments with token setters that do nothing, token getters that return null, and a
 * mapArguments that leaves the configuration unchanged.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class BasePomGradleArguments implements ExecModeArguments {

    private ModesOptions.ExecMode execMode;
    private String workspacePath;
    private boolean enableNoneZeroErrorCode;


    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
    }

    @Override
    public void setToken(String value) {

    }

    @Override
    public String getToken() {
        // Callers get null here whatever value was passed to setToken, because no token is stored.
        return null;
    }

    @Override
    public String getTokenFile() {
        return null;
    }

    @Override
    public void setTokenFile(String tokenFile) {

    }
}
