package io.velradex.onpremise.agents.infra.http.client;

import lombok.experimental.UtilityClass;

/**
 * Detects SSL "broken pipe" errors in an exception's cause chain.
 */
@UtilityClass
public final class SslBrokenPipeErrorHelper {
	private static final ExceptionMatchers.SslBrokenPipeExceptionMatcher brokenPipeMatcher = new ExceptionMatchers.SslBrokenPipeExceptionMatcher();

	/**
	 * True when the matcher finds an SSL broken-pipe error in the cause chain of e.
	 */
	public static boolean isSslBrokenPipeException(Throwable e) {
		return brokenPipeMatcher.execute(e);
	}
}
