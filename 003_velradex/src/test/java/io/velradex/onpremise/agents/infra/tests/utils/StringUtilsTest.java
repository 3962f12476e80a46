/*
 * Tests the static helpers in StringUtils with TestNG: joining lists, null-or-empty checks,
 * stripping wrapping quotes, collapsing line breaks and tabs, splitting into lines, taking the
 * first or last N characters, and counting one character. Most checks are table-driven. Each
 * @DataProvider returns rows of input and expected output, and the @Test method that names it
 * through dataProvider runs once per row. The tables pin down the edge cases, above all null,
 * empty and out-of-range counts.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@Test
public class StringUtilsTest {

    /**
     * Mixes letters, digits, spaces and symbols but has no line breaks or tabs of its own, so only
     * the separators added around it are affected.
     */
    private static final String TEXT = "abcd 565 &^& 1";

    @Test
    public void tryJoinSimpleList_shouldReturnStringFromListWithTheDelimiter() {
        List<String> strings = new ArrayList<>();
        strings.add("one");
        strings.add("two");
        strings.add("three");
        String actual = StringUtils.join(strings, ';');
        String expected = "one;two;three";

        Assert.assertEquals(actual, expected);
    }

    @Test
    public void tryJoinNullList_shouldReturnNull() {
        List<String> strings = null;
        // A null list gives null, while the empty list in the next test gives an empty string.
        String actual = StringUtils.join(strings, ';');
        String expected = null;

        Assert.assertEquals(actual, expected);
    }

    @Test
    public void tryJoinEmptyList_shouldReturnEmptyString() {
        List<String> strings = new ArrayList<>();
        String actual = StringUtils.join(strings, ';');
        String expected = "";

        Assert.assertEquals(actual, expected);
    }

    @Test
    public void giveNullString_shouldReturnTrue() {
        String str = null;
        boolean actual = StringUtils.isNullOrEmpty(str);

        Assert.assertTrue(actual);
    }

    @Test
    public void giveEmptyString_shouldReturnTrue() {
        String str = "";
        boolean actual = StringUtils.isNullOrEmpty(str);

        Assert.assertTrue(actual);
    }

    @Test
    public void giveNonEmptyString_shouldReturnTrue() {
        String str = "test";
        boolean actual = StringUtils.isNullOrEmpty(str);

        Assert.assertFalse(actual);
    }

    @DataProvider
    public static Object[][] singleQuotesTestCases() {
        // Each single quote is removed from its own end: 'test and test' both become test, te'st'
        // loses only the trailing quote and becomes te'st, and text wrapped in double quotes stays
        // as it is.
        return new Object[][]{
                {"test", "test"},
                {"'test", "test"},
                {"'test'", "test"},
                {"test'", "test"},
                {"te'st'", "te'st"},
                {"'te'st'", "te'st"},
                {"\"te'st\"", "\"te'st\""},
                {"", ""},
                {null, null}
        };
    }

    @DataProvider
    public static Object[][] cutInputLast() {
        // Columns are input, N and expected result. N of zero or less gives an empty string, N
        // beyond the length returns the whole input, and null gives an empty string, not null.
        // Spaces count as characters, so the last 2 of test12 followed by a space are 2 and the
        // space.
        return new Object[][]{
                {"test12", 0, ""},
                {"test12", -10, ""},
                {"test12", 2, "12"},
                {"test12 ", 2, "2 "},
                {"test12  ", 2, "  "},
                {" ", 2, " "},
                {" ", 10, " "},
                {"  ", 2, "  "},
                {"  ", 10, "  "},
                {"", 2, ""},
                {null, 10, ""}
        };
    }

    @DataProvider
    public static Object[][] cutInputFirst() {
        // The same rules applied from the front: the first 2 characters of a leading space
        // followed by 12test are the space and 1, and null still gives an empty string.
        return new Object[][]{
                {"test12", 0, ""},
                {"test12", -10, ""},
                {"12test", 2, "12"},
                {" 12test", 2, " 1"},
                {"  12test", 2, "  "},
                {" ", 2, " "},
                {" ", 10, " "},
                {"  ", 2, "  "},
                {"  ", 10, "  "},
                {"", 2, ""},
                {null, 10, ""}
        };
    }


    @Test(dataProvider = "singleQuotesTestCases")
    public void removeWrappingSingleQuotesTest(String str, String expectedString) {
        String actualString = StringUtils.removeWrappingSingleQuotes(str);

        Assert.assertEquals(actualString, expectedString);
    }

    @DataProvider
    public static Object[][] doubleQuotesTestCases() {
        // Only the outermost double quotes are removed, so "test"test" keeps its inner quote as
        // test"test, and single quotes are not touched.
        return new Object[][]{
                {"test", "test"},
                {"\"test", "test"},
                {"test\"", "test"},
                {"\"test\"", "test"},
                {"\"test\"test\"", "test\"test"},
                {"test\"test", "test\"test"},
                {"'test'", "'test'"},
                {"", ""},
                {null, null}
        };
    }

    @Test(dataProvider = "doubleQuotesTestCases")
    public void removeWrappingQuotesTest(String str, String expectedString) {
        String actualString = StringUtils.removeWrappingQuotes(str);

        Assert.assertEquals(actualString, expectedString);
    }

    @DataProvider
    public static Object[][] stripInput() {
        // Each run of tab and line-break characters is expected to become one space, and the
        // trailing newline is dropped, so the input gives four copies of TEXT joined by single
        // spaces.
        return new Object[][]{
                {TEXT+"\n"+"\t"+TEXT+"\t\r\n"+TEXT+"\t"+TEXT+"\n",
                        TEXT+" "+TEXT+" "+TEXT+" "+TEXT},
                {null, null}
        };
    }

    @Test(dataProvider = "stripInput")
    public void stripEndLinesAndTabsTest(String original, String result) {
        Assert.assertEquals(StringUtils.stripEndLinesAndTabs(original), result);
    }

    @DataProvider
    public static Object[][] splitInput() {
        // Expected line counts: a trailing \n adds no empty last line, so the first row has 3; a
        // lone \r does not split, giving 1; the empty line between \n\n is kept, giving 3; null
        // gives 0 and no array.
        return new Object[][]{
                {TEXT+"\n"+TEXT+"\r\n"+TEXT+TEXT+"\n", 3},
                {TEXT+"\r"+TEXT, 1},
                {TEXT+"\n\n"+TEXT+"\n", 3},
                {null, 0}
        };
    }

    @Test(dataProvider = "splitInput")
    public void splitToLinesTest(String original, int expectedLinesSize) {
        String []lines = StringUtils.splitToLines(original);
        // Null input must give a null array; any other input is checked for its line count and for
        // leftover break characters.
        if (original != null) {
            Assert.assertNotNull(lines);
            Assert.assertEquals(lines.length, expectedLinesSize);
            // The last line must not keep the final newline, and the loop requires that no line
            // keeps a \r, whether from a \r\n ending or the lone \r in the one-line row.
            Assert.assertFalse(lines[lines.length-1].contains("\n"));
            for(String l : lines) {
                Assert.assertFalse(l.contains("\r"), String.format("wrong line:[%s]", l));
            }
        }
        else {
            Assert.assertNull(lines);
        }
    }

    @Test(dataProvider = "cutInputLast")
    public void cutGetLastNChars(String inputString, int numCharsToCut, String expectedResult) {
        String res = StringUtils.getLastNChars(inputString, numCharsToCut);
        Assert.assertEquals(res, expectedResult, String.format("Input: '%s', cut: %d chars, expected: '%s', actual: '%s'", inputString, numCharsToCut, expectedResult, res));
    }

    @Test(dataProvider = "cutInputFirst")
    public void cutGetFirstNChars(String inputString, int numCharsToCut, String expectedResult) {
        String res = StringUtils.getFirstNChars(inputString, numCharsToCut);
        Assert.assertEquals(res, expectedResult, String.format("Input: '%s', cut: %d chars, expected: '%s', actual: '%s'", inputString, numCharsToCut, expectedResult, res));
    }

    @DataProvider
    public static Object[][] countNumberOfOccurrences() {
        // Null and empty both count as 0, and each ? counts once wherever it sits.
        return new Object[][] {
                {null, 0},
                {"", 0},
                {"?", 1},
                {"??", 2},
                {"???", 3},
                {" ? ", 1},
                {"abc?_dsf?aa", 2},
                {"abc?_dsf?aa?aa?aa", 4}
        };
    }

    @Test(dataProvider = "countNumberOfOccurrences")
    public void shouldCountProperNumberOfTheCharacters(String inputString, int expectedCharacters) {
        final char searchFor = '?';
        final int actualCount = StringUtils.countOccurrences(inputString, '?');

        Assert.assertEquals(actualCount, expectedCharacters);
    }
}
