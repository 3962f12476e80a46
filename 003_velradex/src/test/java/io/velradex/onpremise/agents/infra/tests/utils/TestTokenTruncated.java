/*
 * Tests TokenTruncated: the ten- and four-character tokens and null pass through truncate
 * unchanged, the longer token is cut to a fixed length, and with the sl.maskData property switched
 * on, truncateOrMask returns an empty string.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import org.junit.Assert;
import org.junit.Test;

public class TestTokenTruncated  {

	private static final String LONG_TOKEN = "fkgublsjfnglsa';[l'mdlfabcdef0123456789";

	/**
	 * The longest short token is exactly ten characters, the same count that truncatedArgSize is
	 * built on.
	 */
	private static final String[] SHORT_TOKENS = { "0123456789", "6789", null};

	/**
	 * Ten characters plus the three-character marker give 13.
	 */
	private final int truncatedArgSize = 10 + "...".length();

	@Test
	public void formatShortToken_returnsOriginalToken() {
		for (String token : SHORT_TOKENS) {
			testShortTokenProp(token);
		}
	}
	
	@Test
	public void formatLongToken_returnsTruncatedToken() {
		String formatted = TokenTruncated.truncate(LONG_TOKEN);
		System.out.println(formatted);

		Assert.assertNotEquals("Truncated token value is supposed to be different from the original", LONG_TOKEN, formatted);
		Assert.assertEquals(formatted.length(), truncatedArgSize);
	}

	@Test
	public void formatLongToken_returnsMaskedToken() {
		// The previous setting is read first and written back at the end, because system
		// properties are shared by every test in the same JVM.
		boolean originalSystemProperty = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);
		SystemPropertiesHelper.setProperty("sl.maskData", true);

		String formatted = TokenTruncated.truncateOrMask(LONG_TOKEN);
		Assert.assertEquals(formatted, "");

		SystemPropertiesHelper.setProperty("sl.maskData", originalSystemProperty);
	}

	private void testShortTokenProp(String token) {
		String formatted = TokenTruncated.truncate(token);	
		Assert.assertEquals("Truncated token value is supposed to be same to the original", token, formatted);
	}
}
