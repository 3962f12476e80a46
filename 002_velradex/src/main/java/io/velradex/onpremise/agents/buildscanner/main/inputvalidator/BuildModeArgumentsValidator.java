/*
 * Resolves the token and build session id of a set of build mode arguments, each from its direct
 * value and its file option, and writes the resolved values back into the arguments object. It
 * then checks that both are non-empty. validate changes the caller's arguments object as a side
 * effect.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.AllArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

@AllArgsConstructor
public class BuildModeArgumentsValidator {

    private static Logger LOG = LogFactory.getLogger(BuildModeArgumentsValidator.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String MISSED_BUILD_SESSION_ID = "invalid input: build session id is not provided; cannot proceed";
    private static final String MISSED_TOKEN = "invalid input: token is not provided; cannot proceed";

    private BaseBuildModeArguments arguments;

    public boolean validate() {

        // Resolution happens before the checks, so a value given only through a file still passes,
        // and later readers of the arguments see the resolved values.
        this.arguments.setToken(
                ArgumentFileReader.resolveToken(
                        this.arguments.getToken(),
                        this.arguments.getTokenFile()));

        this.arguments.setBuildSessionId(
                ArgumentFileReader.resolve(
                        this.arguments.getBuildSessionId(),
                        this.arguments.getBuildSessionIdFile()));

        // The token is checked first, so if both values are missing only the token message is
        // reported.
        if (StringUtils.isNullOrEmpty(this.arguments.getToken())) {
            CONSOLE_LOG.info(MISSED_TOKEN);
            LOG.error(MISSED_TOKEN);
            return false;
        }

        if (StringUtils.isNullOrEmpty(this.arguments.getBuildSessionId())) {
            CONSOLE_LOG.info(MISSED_BUILD_SESSION_ID);
            LOG.error(MISSED_BUILD_SESSION_ID);
            return false;
        }

        return true;
    }

}
