/*
 * Smoke tests for StackTraceDumper.dumpStackTraceToLog. Each test passes only if the call returns
 * without throwing, once with a logger from LogFactory and once with a Mockito mock of the Logger
 * interface.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;

import org.mockito.Mockito;
import io.velradex.dependencies.org.slf4j.Logger;
import org.testng.Assert;
import org.testng.annotations.Test;

@Test(groups = {"UnitTest"})
public class StackTraceDumperTest {

    private Logger logger = LogFactory.getLogger(StackTraceDumperTest.class);

    @Test
    public void dumpStackTraceToSlf4jLog_noException(){
        StackTraceDumper.dumpStackTraceToLog(logger, "test");
        // This line is reached only when the dump returns normally, and an exception would fail
        // the test first.
        Assert.assertTrue(true, "Did not reach the expected statement");
    }

    @Test
    public void dumpStackTraceToConsoleLog_noException(){
        StackTraceDumper.dumpStackTraceToLog(Mockito.mock(Logger.class), "test");
        Assert.assertTrue(true, "Did not reach the expected statement");
    }
}
