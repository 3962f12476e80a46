/*
 * Shared fixture strings for formatter tests. Each "LOG" format uses slf4j "{}" placeholders, and
 * its "STR" twin is the same text with "%s" in their place, which is exactly what normalizeFormat
 * should produce from it. The class also holds a message with no placeholders, three argument
 * values and a logger context name.
 */
package io.velradex.onpremise.agents.infra.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class SlMsgTestsConstants {
	public static final String NO_ARGS_MSG = "No arguments message";

	public static final String ONE_ARG_LOG_FORMAT = "Single argument {} message";
	public static final String ONE_ARG_STR_FORMAT = "Single argument %s message";

	public static final String TWO_ARGS_LOG_FORMAT = "Two arguments message: {} {}";
	public static final String TWO_ARGS_STR_FORMAT = "Two arguments message: %s %s";

	public static final String THREE_ARGS_LOG_FORMAT = "Three arguments message: {} {} {}";
	public static final String THREE_ARGS_STR_FORMAT = "Three arguments message: %s %s %s";

	public static final String ARG_1 = "argument1";
	public static final String ARG_2 = "argument2";
	public static final String ARG_3 = "argument3";

	public static final String TEST_LOGGER_CONTEXT = "test";
}
