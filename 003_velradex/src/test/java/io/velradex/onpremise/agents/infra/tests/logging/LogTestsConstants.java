package io.velradex.onpremise.agents.infra.tests.logging;

import lombok.experimental.UtilityClass;

/**
 * These fixtures are the inputs to LogFormatAdapterTest, and each one must stay in step with the
 * expected "%s" string there.
 */
@UtilityClass
public class LogTestsConstants {

    /**
     * A log format with single argument.
     */
    static final String LOG_FORMAT_ONE_ARG_MSG = "Single argument {} message";
    
    /**
     * A log format with three arguments.
     */
    static final String LOG_FORMAT_THREE_ARGS_MSG = "Three arguments message: {} {} {}";
    
}
