/*
 * Holds the parsed arguments for pom restore mode: the exec mode, workspace path, recursive flag
 * and exit-code flag. The values are supplied through the all-arguments constructor. The
 * overridden interface methods return null or do nothing.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

/**
 * There is no no-argument constructor, so every field must be given when an instance is created.
 */
@AllArgsConstructor
@Data
public class PomRestoreArguments implements ExecModeArguments {

    private ModesOptions.ExecMode execMode;

    private String workspacePath;

    private boolean recursive;

    @Setter private  boolean enableNoneZeroErrorCode;


    @Override
    public void setExecMode(ModesOptions.ExecMode execMode) {

    }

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
    public void setTokenBase64(String value) {

    }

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
}
