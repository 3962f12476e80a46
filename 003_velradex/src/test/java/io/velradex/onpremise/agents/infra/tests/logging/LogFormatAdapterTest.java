/*
 * Checks that LogFormatAdapter.normalizeFormat turns the brace placeholders of the shared
 * constants into %s placeholders, for one and for three arguments, keeping the surrounding text.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.logging.LogFormatAdapter;

import org.testng.Assert;
import org.testng.annotations.Test;

@Test(groups = "UnitTest")
public class LogFormatAdapterTest {
    
    /**
     * Expected result for LOG_FORMAT_ONE_ARG_MSG: the same text with its {} replaced by %s.
     */
    private static final String STD_FORMAT_ONE_ARG_MSG = "Single argument %s message";
    
    private static final String STD_FORMAT_THREE_ARGS_MSG = "Three arguments message: %s %s %s";

    @Test
    public void invokeFormatOfOneArg_shouldReturnNormalizedFormat() {
        String nf = LogFormatAdapter.normalizeFormat(LogTestsConstants.LOG_FORMAT_ONE_ARG_MSG);
        Assert.assertNotNull(nf);
        Assert.assertEquals(nf, STD_FORMAT_ONE_ARG_MSG, "Normalized format string is expected");
    }
    
    @Test
    public void invokeFormatOfThreeArgs_shouldReturnNormalizedFormat() {
        // Three placeholders check that every {} is replaced, not only the first.
        String nf = LogFormatAdapter.normalizeFormat(LogTestsConstants.LOG_FORMAT_THREE_ARGS_MSG);
        Assert.assertNotNull(nf);
        Assert.assertEquals(nf, STD_FORMAT_THREE_ARGS_MSG, "Normalized format string is expected");
    }

}
