/*
 * Holds the parsed arguments for pom integration mode: the workspace path, config file, plugin
 * version, recursive flag and exit-code flag. Lombok supplies the constructors, accessors, equals
 * and hashCode.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PomIntegrationArguments implements ExecModeArguments {

    @Setter private ModesOptions.ExecMode execMode;
    private String workspacePath;
    private String configFile;
    private String pluginVersion;
    private boolean recursive;

    @Setter private boolean enableNoneZeroErrorCode;

    /**
     * This mode writes nothing into the UpgradeConfiguration.
     */
    @Override
    public void mapArguments(UpgradeConfiguration cfg) {

    }

    /**
     * This mode has no token. Both token getters return null, and both token setters ignore the
     * value they receive.
     */
    @Override
    public String getTokenBase64() {
        return null;
    }

    @Override
    public String getTokenFileValue() {
        return null;
    }

    @Override
    public void setTokenFileValue(String tokenFileValue) {

    }

    @Override
    public void setTokenBase64(String value) {
    }

    /**
     * pluginVersion is not part of the formatted text.
     */
    @Override
    public String toString() {
        return String.format("PomIntegrationModeArguments{" +
                "execMode='%s'', workspacePath='%s''' , recursive='%s''', configFile='%s''', enableNoneZeroErrorCode='%s'}",
                execMode, workspacePath, recursive, configFile, enableNoneZeroErrorCode);
    }
}
