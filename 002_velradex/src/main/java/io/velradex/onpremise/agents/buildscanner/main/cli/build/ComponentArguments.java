/*
 * Holds the parsed command-line values for the component modes: the shared build-mode arguments
 * plus the component id list and the component file name.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A bean that holds the command line arguments of the component execution modes
 */

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ComponentArguments extends BaseBuildModeArguments {
    private String componentIds;
    private String componentFile;

    public ComponentArguments(String token, String tokenFile, String buildSessionId, String buildSessionIdFile,
                              ModesOptions.ExecMode mode, String componentIds, String componentFile, String proxy) {
        // The superclass takes the mode first and the proxy before the session id, an order unlike
        // this constructor's parameters, so callers must follow this constructor's order.
        super(mode, token, tokenFile, proxy, buildSessionId, buildSessionIdFile);
        this.componentIds = componentIds;
        this.componentFile = componentFile;
    }
}
