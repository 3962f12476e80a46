/*
 * Checks how TokenValueFormatter shortens token values: the tests expect "..." followed by the
 * last ten characters, with short values returned unchanged. The token is tried alone, inside a
 * -Dsl.token system-property string, as the element after -token in an argument array rendered by
 * toJson, and in a list of JVM arguments built by SLProperties.toJvmAgr. Expected lengths are
 * computed from the constants at the top, so changing the token or the prefix changes every length
 * check.
 */
package io.velradex.onpremise.agents.infra.tests.token;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TokenValueFormatterTest  extends JUnitTestBase {

    private static final String LONG_TOKEN = "fkgublsjfnglsa';[l'mdlfabcdef0123456789";
    private static final String BUILD_SESSION = "359165f4a2c61e7bb80a92f026cd0e8e";
    /**
     * Equals the last ten characters of LONG_TOKEN; every truncation test expects this tail to
     * survive.
     */
    private static final String LONG_TOKEN_TRUNCATED = "0123456789";

    /**
     * Both values are quoted and separated by a space, like a JVM command line in which another
     * property follows the token property.
     */
    private static final String CLI_STRING_WITH_TOKEN_SYS_PROPERTY =
    		"-Dsl.token=\"" + LONG_TOKEN + "\" " + "-Dsl.buildSessionId=\"" + BUILD_SESSION + "\"";

    /**
     * The token sits directly after the -token flag, so it can only be found by its position
     * relative to that flag.
     */
    private static final String[] CLI_STRING_WITH_TOKEN_ARGUMENT = new String[]{
    		"-scan", "-token", LONG_TOKEN, "-buildSessionId", BUILD_SESSION
    };

    /**
     * Ten and four characters; the first is exactly as long as the tail the tests keep, so it
     * checks that a value of that length is left whole.
     */
    private static final String[] SHORT_TOKENS = new String[] { "0123456789", "6789" };

    /**
     * Evaluates to -Dsl.token=" (twelve characters, including the opening quote).
     */
    private static final String SYS_PROP_PREFIX = String.format("-D%s=\"", "sl.token");

	/**
	 * 10 + 3 = 13: the kept tail plus the three-dot marker.
	 */
	private final int truncatedArgSize = LONG_TOKEN_TRUNCATED.length() + "...".length();
	/**
	 * 13 + 12 = 25; the property tests use it only as a lower bound, because the closing quote and
	 * any other properties add more.
	 */
	private final int truncatedPropSize = LONG_TOKEN_TRUNCATED.length() + "...".length() + SYS_PROP_PREFIX.length();

    @Test
    public void truncateLongToken_returnsTokenTruncated() {
    	String truncated = TokenValueFormatter.truncateTokenArgValue(LONG_TOKEN);
        Assert.assertNotEquals("Truncated token value is supposed to be different from the original", LONG_TOKEN, truncated);

        // An exact length of 13 means nothing from the front of the original token survives beyond
        // the tail.
        Assert.assertTrue(String.format("Expected truncates token size=%s, but it is=%s",truncatedArgSize, truncated.length()),
        								truncated.length()==truncatedArgSize);
    }

    @Test
    public void truncateShortTokenArg_returnsOriginalToken() {
    	for (String token: SHORT_TOKENS) {
    		testShortTokenArg(token);
    	}
    }

    @Test
    public void truncateLongTokenProperty_returnsTruncatedToken() {
    	String tokenProp = asProperty(LONG_TOKEN);
    	// Passes the token value as well; the unquoted and quoted tests below pass null and still
    	// expect truncation, so the value must be found from the property text alone.
    	String truncated = TokenValueFormatter.truncateTokenSysProperty(tokenProp, LONG_TOKEN);
        Assert.assertNotEquals("Truncated token value is supposed to be different from the original", tokenProp, truncated);

        Assert.assertTrue(truncated.length() >= truncatedPropSize);
    }

    @Test
    public void truncateLongTokenProperty_returnsTruncatedTokenNoQuotes() {
    	// No quotes around the value, so the expected output is the prefix, "...", then the tail
    	// with nothing after it.
    	final String PROP = "-Dsl.token=ASDCJDUEREU&^$%#" + LONG_TOKEN_TRUNCATED;
    	String truncated = TokenValueFormatter.truncateTokenSysProperty(PROP, null);
    	Assert.assertEquals("-Dsl.token=" + "..." + LONG_TOKEN_TRUNCATED, truncated);
    }

    @Test
    public void truncateLongTokenProperty_returnsTruncatedTokenWithQuotes() {
    	// With quotes, the closing quote must remain after the shortened tail.
    	final String PROP = SYS_PROP_PREFIX + "ASDCJDUEREU&^$%#" + LONG_TOKEN_TRUNCATED + "\"";
    	String truncated = TokenValueFormatter.truncateTokenSysProperty(PROP, null);
    	Assert.assertEquals(SYS_PROP_PREFIX + "..." + LONG_TOKEN_TRUNCATED +"\"", truncated);
    }

    @Test
    public void truncateLongTokenPropertyInCli_returnsCliWithTruncatedToken() {
    	// Only the token property may change; the buildSessionId property after it shares the same
    	// string.
    	String truncated = TokenValueFormatter.truncateTokenSysProperty(CLI_STRING_WITH_TOKEN_SYS_PROPERTY, LONG_TOKEN);
        Assert.assertNotEquals("Truncated token value is supposed to be different from the original", CLI_STRING_WITH_TOKEN_SYS_PROPERTY, truncated);

        Assert.assertTrue(truncated.length() >= truncatedPropSize);

        Assert.assertTrue(String.format("Expceted truncated token='%s' not found in truncated CLI string:'%s'", LONG_TOKEN_TRUNCATED, truncated),
				truncated.contains(LONG_TOKEN_TRUNCATED));
    }

    @Test
    public void truncateLongTokenArgInCli_returnsCliWithTruncatedToken() {

    	// The output is printed for inspection; the assertions only check its length and that the
    	// tail is present.
    	String truncated = TokenValueFormatter.toJson(CLI_STRING_WITH_TOKEN_ARGUMENT);
    	System.out.println(truncated);
        Assert.assertNotEquals("Truncated token value is supposed to be different from the original", CLI_STRING_WITH_TOKEN_ARGUMENT, truncated);

        Assert.assertTrue(truncated.length() >= truncatedPropSize);
        Assert.assertTrue(String.format("Expceted truncated token='%s' not found in truncated CLI string:'%s'", LONG_TOKEN_TRUNCATED, truncated),
				truncated.contains(LONG_TOKEN_TRUNCATED));
    }


    @Test
    public void truncateTokenArgumentInList_tokenTruncated() {
    	// The token is the middle of three arguments, so truncation has to find it by property
    	// name, not by position.
    	List<String> args = Arrays.asList(
    			SLProperties.toJvmAgr("sl.buildSessionId", BUILD_SESSION),
    			SLProperties.toJvmAgr("sl.token", LONG_TOKEN),
    			SLProperties.toJvmAgr("sl.enableUpgrade", true)
		);

    	// The returned collection is checked through its toString, so one string shows both that
    	// the full token is gone and that the tail is kept.
    	String truncated = TokenValueFormatter.truncateTokenInArgs(args).toString();

        Assert.assertFalse(String.format("Original token='%s' was not truncated in args :'%s'", LONG_TOKEN, truncated),
				truncated.contains(LONG_TOKEN));

        Assert.assertTrue(String.format("Expected truncated token='%s' not found in truncated args :'%s'", LONG_TOKEN_TRUNCATED, truncated),
        		truncated.contains(LONG_TOKEN_TRUNCATED));
    }

    @Test
    public void truncateShortTokenProperty_returnsOriginalToken() {
    	for (String token: SHORT_TOKENS) {
    		testShortTokenProp(token);
    	}
    }

	/**
	 * The value is passed bare, not wrapped as a property.
	 */
	private void testShortTokenArg(String token) {
		String tokenArg = token;
    	String truncated = TokenValueFormatter.truncateTokenArgValue(tokenArg);
        Assert.assertEquals("Truncated token value is supposed to be same to the original", tokenArg, truncated);
	}

    private void testShortTokenProp(String token) {
    	String tokenProp = asProperty(token);
    	String truncated = TokenValueFormatter.truncateTokenSysProperty(tokenProp, token);
        Assert.assertEquals("Truncated token value is supposed to be same to the original", tokenProp, truncated);
	}

    /**
     * Wraps the token as -Dsl.token="token", the form a command line would carry.
     */
    private String asProperty(String token) {
		return SYS_PROP_PREFIX + token +"\"";
	}

}
