/*
 * Command-line arguments of the build-end mode: the shared build-session values plus whether the
 * build succeeded.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BuildendArguments extends BaseBuildModeArguments {

    /**
     * True for '-ok', false for '-failed'.
     */
    private boolean buildSuccess;

    public BuildendArguments(BuildGeneralAttributes buildAttributes, boolean buildSuccess) {
        // This constructor fixes the mode to BUILDEND; the no-argument constructor leaves the mode
        // and all inherited values unset.
        super(ModesOptions.ExecMode.BUILDEND, buildAttributes);
        this.buildSuccess = buildSuccess;
    }
}
