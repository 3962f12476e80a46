/*
 * Checks how LogFactory builds console-logger prefixes and levels. With no context the prefix is
 * the formatted component tag, which is "Velradex" by default, and with a context it is tag + ":"
 * + context. For example, the tag "componentTag" and the context "context" give
 * formattedPrefix("componentTag:context"). The component tag is static state shared by all tests,
 * so restoreDefaults puts it back after each test.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

@Test(groups = {"UnitTest"})
public class LogFactoryTest {

    @AfterMethod
    public void restoreDefaults(){
        // Without this reset, a tag set by one test would change the prefix that later tests
        // expect.
        ConsoleLogger.initComponentTag("Velradex");
    }

    @Test
    public void createConsoleLogger_noContextProvided_createdLoggerWithDefaultPrefix(){
        ConsoleLogger log = LogFactory.createConsoleLogger();
        Assert.assertEquals(log.getPrefix(), ConsoleLogger.formattedPrefix("Velradex"));
    }

    @Test
    public void createConsoleLogger_contextProvided_createLoggerWithContextPrefix(){
        String context = "context";
        ConsoleLogger log = LogFactory.createConsoleLogger(context);

        String expectedPrefix = "Velradex:" + context;
        Assert.assertEquals(log.getPrefix(), ConsoleLogger.formattedPrefix(expectedPrefix));
    }

    @Test
    public void initComponentTagAndCreateConsoleLogger_noContextProvided_createdLoggerWithComponentTagPrefix(){
        String componentTag = "componentTag";
        ConsoleLogger.initComponentTag(componentTag);

        ConsoleLogger log = LogFactory.createConsoleLogger();
        Assert.assertEquals(log.getPrefix(), ConsoleLogger.formattedPrefix(componentTag));
    }

    @Test
    public void initComponentTagAndCreateConsoleLogger_contextProvided_createdLoggerWithComponentTagPrefix(){
        String componentTag = "componentTag";
        String context = "context";
        ConsoleLogger.initComponentTag(componentTag);

        ConsoleLogger log = LogFactory.createConsoleLogger(context);

        String expectedPrefix = componentTag + ":" + context;
        Assert.assertEquals(log.getPrefix(), ConsoleLogger.formattedPrefix(expectedPrefix));
    }

    @Test
    public void createConsoleLogger_consoleLogLevelSet_createdConsoleLoggerHasCorrectLevel(){
        // For each level, the logger created right after setConsoleLogLevel must report that same
        // level.
        for(Level level : Level.values()) {
            LogFactory.setConsoleLogLevel(level);

            ConsoleLogger consoleLogger = LogFactory.createConsoleLogger();
            Assert.assertEquals(consoleLogger.getLevel(), level);
        }
    }
}
