/*
 * Checks that a build-mode argument set has a token and a build session id before the run goes on.
 * validate first resolves each value with ArgumentFileReader from its direct value and its
 * companion file field, and writes the result back into the arguments. It then reports the first
 * missing value to both the console and the error log and returns false.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class BuildModeArgumentsValidator {

    private static Logger LOG = LogFactory.getLogger(BuildModeArgumentsValidator.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String MISSED_BUILD_SESSION_ID = "invalid input: build session id is not provided; cannot proceed";
    private static final String MISSED_TOKEN = "invalid input: token is not provided; cannot proceed";

    private BaseBuildModeArguments arguments;

    /**
     * The arguments are changed even when this returns false. The token is checked first, so when
     * both values are missing, only the token message appears.
     */
    public boolean validate() {
        arguments.setToken(ArgumentFileReader.resolve(arguments.getToken(), arguments.getTokenFile()));
        arguments.setBuildSessionId(ArgumentFileReader.resolve(arguments.getBuildSessionId(), arguments.getBuildSessionIdFile()));

        if (StringUtils.isNullOrEmpty(arguments.getToken())) {
            CONSOLE_LOG.info(MISSED_TOKEN);
            LOG.error(MISSED_TOKEN);
            return false;
        }

        if (StringUtils.isNullOrEmpty(arguments.getBuildSessionId())) {
            CONSOLE_LOG.info(MISSED_BUILD_SESSION_ID);
            LOG.error(MISSED_BUILD_SESSION_ID);
            return false;
        }

        return true;
    }

}
