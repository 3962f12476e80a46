/*
 * Holds the command-line values common to the session-creating modes. Lombok generates the
 * accessors, equals, hashCode, toString and both constructors, and being abstract the class is
 * used through mode-specific subclasses.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Arguments shared by the modes that create a build session ('-config', '-prConfig').
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class BaseConfigModeArguments implements ExecModeArguments {
    private ModesOptions.ExecMode execMode;
    private String token;
    private String tokenFile;
    private String appname;
    private String proxy;
    private boolean enableNoneZeroErrorCode;
    private String buildSessionIdFile;
}
