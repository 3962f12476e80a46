/*
 * Runs TokenTruncated.maskTokenInCommandLine on each row of testData and compares the result with
 * the expected string. The Parameterized runner creates one test instance per row and passes its
 * two columns to the constructor. The rows expect a value after a standalone -token word to become
 * *** with one space before it, even after two or three spaces. A -token glued to other text stays
 * unchanged, and null gives "<null>".
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class CommandLineTokenMaskTest {

    private final String inputCommandLine;
    private final String expectedMaskingResult;

    public CommandLineTokenMaskTest(String inputCommandLine, String expectedMaskingResult) {
        this.inputCommandLine = inputCommandLine;
        this.expectedMaskingResult = expectedMaskingResult;
    }

    @Parameterized.Parameters
    public static Collection<Object[]> testData() {
        // Each row is {input, expected}, in the same order as the constructor's parameters.
        return Arrays.asList(
                new Object[][]{
                        {"java -token abc123.", "java -token ***"},
                        {"java -token abc123. ", "java -token *** "},
                        {"java -token abc123. -jar", "java -token *** -jar"},
                        {"java -tokenAbc123. -jar", "java -tokenAbc123. -jar"},
                        {"java -token Abc123 -jar -token Abc123", "java -token *** -jar -token ***"},
                        {"java -token Abc123 -jar -token Abc123 rest", "java -token *** -jar -token *** rest"},
                        {"java -token  abc123. -with-two-spaces", "java -token *** -with-two-spaces"},
                        {"java -token   abc123. -with-three-spaces", "java -token *** -with-three-spaces"},
                        {null, "<null>"}
                }
        );
    }

    @Test
    public void testReplaceTokenWithMask() {
        Assert.assertEquals(expectedMaskingResult, TokenTruncated.maskTokenInCommandLine(inputCommandLine));
    }

}
