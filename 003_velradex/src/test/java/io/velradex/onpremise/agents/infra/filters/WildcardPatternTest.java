/*
 * Pins down the matching rules of WildcardPattern with one case per test. '*' spans any run of
 * characters, including none, and '?' stands for exactly one character. Every other character,
 * including '.' and '$', must match literally and case-sensitively. A comma-separated list matches
 * if any entry does, and a space after a comma is ignored. With the second constructor argument
 * true, the tests expect the expression to act as a regular expression, and a null expression
 * matches nothing in either mode.
 */
package io.velradex.onpremise.agents.infra.filters;

import org.testng.Assert;
import org.testng.annotations.Test;

public class WildcardPatternTest {

    @Test
    public void emptyString_matches_nonEmptyString_shouldReturnFalse() {
        String INITIAL_PATTERN = "";
        String STRING_TO_MATCH = "io.none.empty.string";

        // An empty pattern must accept only the empty string, so any non-empty value is rejected.
        assertInvalidPattern("", "io.none.empty.string");
    }

    @Test
    public void emptyString_matches_emptyString_shouldReturnTrue() {
        String INITIAL_PATTERN = "";
        String STRING_TO_MATCH = "";

        // The empty pattern against the empty value is an exact match.
        assertValidPattern("", "");
    }

    @Test
    public void matches_startPattern_shouldReturnTrue() {
        String INITIAL_PATTERN = "*";
        String[] string2match = {"", "io.none.empty.string" };

        // A lone '*' must accept both the empty string and a full name, which shows the star may
        // match zero characters.
        for (String value : string2match)
            assertValidPattern("*", value);
    }

    @Test
    public void matches_validPatterns_shouldReturnTrue() {
        String STRING_TO_MATCH = "io.none.empty.string";

        // One star position per pattern: none (exact), leading, inner, trailing, at both ends, and
        // leading before a suffix. All must match 'io.none.empty.string'; the leading star in the
        // second matches zero characters.
        String[] validPatterns = {"io.none.empty.string", "*io.none.empty.string", "io.*.string", "io.*", "*.empty.*", "*.string"};

        for (String pattern : validPatterns) {
            assertValidPattern(pattern, "io.none.empty.string");
        }
    }

    @Test
    public void matches_invalidPatterns_shouldReturnFalse() {
        String STRING_TO_MATCH = "com.none.empty.string";

        // Each pattern fails for its own reason. The first, second and fourth need 'io' text the
        // value lacks, the third needs another ending, and the fifth needs a segment that is
        // absent. The last differs only in letter case, so matching is case-sensitive.
        String[] invalidPatterns = {"*io.none.empty.string", "io.*.string", "com.*.othersuffix", "io.none.*", "*.othervalue.*", "COM.none.Empty.sTring"};

        for (String pattern : invalidPatterns)
            assertInvalidPattern(pattern, "com.none.empty.string");
        }

    /******************************************* Question mark tests *****************************************/

    @Test
    public void questionMark_matches_emptyString_shouldReturnFalse() {
        String INITIAL_PATTERN = "?";
        String STRING_TO_MATCH = "";

        // '?' needs exactly one character, so it cannot match the empty string.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void questionMark_matches_aStringWithSingleCharacter_shouldReturnTrue() {
        String INITIAL_PATTERN = "?";
        String STRING_TO_MATCH = "a";

        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        // The single character 'a' fills the lone '?'.
        boolean actualResult = wildcardPattern.matches("a");

        Assert.assertTrue(actualResult);
    }

    @Test
    public void questionMark_matches_aStringWithMultipleCharacters_shouldReturnFalse() {
        String INITIAL_PATTERN = "?";
        String STRING_TO_MATCH = "aa";

        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        // Unlike '*', '?' never stretches over two characters, so 'aa' fails.
        boolean actualResult = wildcardPattern.matches("aa");

        Assert.assertFalse(actualResult);
    }

    @Test
    public void expressionThatStartsWithQuestionMark_matches_noneEmptyString_shouldReturnTrue() {
        String INITIAL_PATTERN = "?o.none.empty.string";
        String STRING_TO_MATCH = "io.none.empty.string";

        // The leading '?' stands for the 'i'.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void expressionWithQuestionMarkInTheMiddle_matches_noneEmptyString_shouldReturnTrue() {
        String INITIAL_PATTERN = "io.none.em?ty.string";
        String STRING_TO_MATCH = "io.none.empty.string";

        // The '?' stands for the 'p' inside 'empty'.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void expressionThatEndsWithQuestionMark_matches_noneEmptyString_shouldReturnTrue() {
        String INITIAL_PATTERN = "io.none.empty.strin?";
        String STRING_TO_MATCH = "io.none.empty.string";

        // The trailing '?' takes the final 'g'.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void expressionThatStartsWithQuestionMark_matches_aStringWithDifferentPrefix_shouldReturnFalse() {
        String INITIAL_PATTERN = "?o.none.empty.string";
        String STRING_TO_MATCH = "com.none.empty.string";

        // '?' consumes 'c', the literal 'o' then lines up with 'o', but '.' meets 'm', so the
        // match fails.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void expressionWithQuestionMarkInTheMiddle_matches_aStringWithDifferentPrefix_shouldReturnFalse() {
        String INITIAL_PATTERN = "io.oth?r.string";
        String STRING_TO_MATCH = "com.other.string";

        // The literal prefix 'io' differs from 'com', so a '?' in the middle cannot make up for
        // it.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void expressionWithQuestionMarkInTheMiddle_matches_aStringWithDifferentSuffix_shouldReturnFalse() {
        String INITIAL_PATTERN = "io.ot?er.string";
        String STRING_TO_MATCH = "io.other.suffix";

        // The prefix and the '?' position fit ('h'), but the literal 'string' does not match
        // 'suffix'.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void expressionThatEndsWithQuestionMark_matches_aStringWithDifferentPrefix_shouldReturnFalse() {
        String INITIAL_PATTERN = "io.othe?";
        String STRING_TO_MATCH = "com.other";

        // The match already fails on the first character, 'i' against 'c', before the trailing '?'
        // is reached.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void expressionWithMultipleQuestionMark_matches_aStringWithSimilarText_shouldReturnTrue() {
        // Five '?' take 'c', 'm', 'i', 'n' and 'g'. Both strings are 16 characters long and the
        // literal parts line up exactly.
        String INITIAL_PATTERN = "?o?.other.str???";
        String STRING_TO_MATCH = "com.other.string";

        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void expressionWithMultipleQuestionMarks_matches_aStringWithDifferentText_shouldReturnFalse() {
        String INITIAL_PATTERN = "io.other.str?n?";
        String STRING_TO_MATCH = "com.different.string";

        // The literals 'io' and 'other' cannot align with 'com' and 'different', so the two '?' do
        // not help.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }


    @Test
    public void expressionWithRegex_matches_aStringThatShouldNotMatchSinceRegexIsQuoted_shouldReturnFalse() {
        // '.' is literal and not a regex any-character, so 'ioQdemo' must not match.
        String INITIAL_PATTERN = "io.demo";
        String STRING_TO_MATCH = "ioQdemo";

        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void expressionWithDollarSign_match_aStringWithDollar_shouldReturnTrue() {
        // '$' is a literal between two stars, so an inner-class name containing it matches.
        String INITIAL_PATTERN = "*$*";
        String STRING_TO_MATCH = "io.demo.MyClass$MyInnerClass";

        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void multipleExpressions_matches_aStringThatStartsWithSpace_shouldReturnTrue() {
        // The second entry has a leading space, and the test expects it to match the value written
        // without one.
        String INITIAL_PATTERN_WITH_SPACE = "io.demo, io.starts.with.space";
        String STRING_TO_MATCH_WITHOUT_SPACE = "io.starts.with.space";

        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN_WITH_SPACE);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH_WITHOUT_SPACE);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void multipleExpressions_matches_aStringWhichMatchesOneOfThem_shouldReturnTrue() {
        String INITIAL_PATTERN_WITH_MULTIPLE_EXPRESSIONS = "io.other.string,com.different.string";
        String STRING_TO_MATCH = "com.different.string";

        // A list matches when any entry does; here only the second, exact entry fits.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN_WITH_MULTIPLE_EXPRESSIONS);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void multipleExpressionsWithStar_matches_aStringWhichMatchesOneOfThem_shouldReturnTrue() {
        String INITIAL_PATTERN_WITH_MULTIPLE_EXPRESSIONS = "io.other.string, *different*";
        String STRING_TO_MATCH = "com.different.string";

        // An exact entry mixed with a starred one; '*different*' matches through the middle
        // segment.
        WildcardPattern wildcardPattern = new WildcardPattern(INITIAL_PATTERN_WITH_MULTIPLE_EXPRESSIONS);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertTrue(actualResult);
    }

    @Test
    public void useInitialExpression_matches_shouldReturnTrue() {
        // Read as a regular expression, this means: any text, '$', any text, '$', any text, one or
        // more digits, any text.
        String EXCLUDE_KOTLIN_$$D_EXPRESSION = ".*\\$.*\\$.*\\d+.*";
        String STRING_TO_MATCH = "com/example/HttpClient$postProcessResponse$1.class";

        WildcardPattern wildcardPattern = new WildcardPattern(EXCLUDE_KOTLIN_$$D_EXPRESSION , true);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        // The value has two '$' and the digit 1 after the second, so the regex matches.
        Assert.assertTrue(actualResult);
    }

    @Test
    public void useInitialExpression_matches_shouldReturnFalse() {
        String EXCLUDE_KOTLIN_$$D_EXPRESSION = ".*\\$.*\\$.*\\d+.*";
        String STRING_TO_MATCH = "io/velradex/tool/build/BuildDataService$Companion.class";

        WildcardPattern wildcardPattern = new WildcardPattern(EXCLUDE_KOTLIN_$$D_EXPRESSION , true);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        // 'BuildDataService$Companion.class' has only one '$', so an expression that needs two
        // cannot match.
        Assert.assertFalse(actualResult);
    }

    @Test
    public void useInitialExpression_emptyExpression_matches_shouldReturnFalse() {
        String EXPRESSION = null;
        String STRING_TO_MATCH = "io/velradex/tool/build/BuildDataService$Companion.class";

        // Building a pattern from null must succeed in regex mode, and the result must reject the
        // value.
        WildcardPattern wildcardPattern = new WildcardPattern(EXPRESSION , true);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    @Test
    public void useInitialExpressionFalse_emptyExpression_matches_shouldReturnFalse() {
        String EXPRESSION = null;
        String STRING_TO_MATCH = "io/velradex/tool/build/BuildDataService$Companion.class";

        // The same null expression in wildcard mode must also reject the value.
        WildcardPattern wildcardPattern = new WildcardPattern(EXPRESSION , false);
        boolean actualResult = wildcardPattern.matches(STRING_TO_MATCH);

        Assert.assertFalse(actualResult);
    }

    /**
     * Uses the one-argument constructor, so every caller checks plain wildcard mode; the message
     * names both the pattern and the value.
     */
    private void assertValidPattern(String pattern, String matchValue) {
        WildcardPattern wildcardPattern = new WildcardPattern(pattern);
        Assert.assertTrue(wildcardPattern.matches(matchValue), String.format("pattern '%s' should allow value '%s'", pattern, matchValue));
    }

    /**
     * Counterpart of assertValidPattern that expects the value to be rejected.
     */
    private void assertInvalidPattern(String pattern, String matchValue) {
        WildcardPattern wildcardPattern = new WildcardPattern(pattern);
        Assert.assertFalse(wildcardPattern.matches(matchValue), String.format("pattern '%s' should not allow value '%s'", pattern, matchValue));
    }
}
