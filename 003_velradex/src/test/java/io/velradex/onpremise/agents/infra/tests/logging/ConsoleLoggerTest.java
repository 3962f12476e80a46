/*
 * Unit tests for ConsoleLogger covering which thresholds enable each log method, how the
 * ALWAYS_PRINT marker overrides them, which stream each call writes to, and the exact text of each
 * printed line. Each print check builds a logger over two mocked PrintStreams and runs one logging
 * call. It then verifies a single println with the expected text on one stream and no calls at all
 * on the other. The expected text comes from static helpers that rebuild the prefix from the
 * context and the first two characters of the agent id, fill placeholders with String.format, and
 * append a throwable's class, message and stack frames. The component tag is read and written
 * through static methods, so it is saved before and restored after each test method.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.io.PrintStream;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.mockito.Mockito;
import io.velradex.dependencies.org.slf4j.Marker;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The class-level annotation puts each public method in the UnitTest group; the method-level
 * annotations below only add the data provider that supplies the Level parameter.
 */
@Test(groups = "UnitTest")
public class ConsoleLoggerTest {

    /**
     * Static because the component tag lives behind static accessors on ConsoleLogger and so
     * outlives any single logger instance.
     */
    private static String initialComponentTag;

    @BeforeMethod
    public static void beforeMethod() {
        // Captured before each test method so afterMethod can put it back; without it,
        // testInitComponentTag would leave its tag in place for whichever tests run after it.
        initialComponentTag = ConsoleLogger.getComponentTag();
    }

    @AfterMethod
    public void afterMethod() {
        // Restores the tag captured in beforeMethod, so changing the tag in one test cannot change
        // what later tests observe.
        ConsoleLogger.initComponentTag(initialComponentTag);
    }

    @Test
    public void testInitComponentTag() {
        String testComponentTag = "test component tag";
        // Round trip through the static setter and getter: the tag written must be returned
        // unchanged.
        ConsoleLogger.initComponentTag(testComponentTag);
        Assert.assertEquals(ConsoleLogger.getComponentTag(), testComponentTag);

    }

    @Test
    public void defaultLogLevelIsInfoTest() {
        // A logger built from a name alone takes INFO as its threshold, so by the level tables
        // below trace and debug calls print nothing on such a logger.
        ConsoleLogger consoleLogger = new ConsoleLogger("test");
        Assert.assertEquals(consoleLogger.getLevel(), Level.INFO);
    }

    @Test
    public void getNameReturnsContextTest() {
        ConsoleLogger consoleLogger = new ConsoleLogger("test");
        // The context string given to the constructor is also the value returned as the logger
        // name.
        Assert.assertEquals(consoleLogger.getName(), "test");
    }

    @Test
    public void getPrefixTest() {
        ConsoleLogger consoleLogger = new ConsoleLogger("test");
        // The prefix is the context in brackets, a space, then the first two characters of the
        // agent id in brackets, e.g. "[test] [ab]" for an id starting with "ab"; substring(0, 2)
        // throws StringIndexOutOfBoundsException if the agent id has fewer than two characters.
        Assert.assertEquals(consoleLogger.getPrefix(),"[test] [" + AgentId.getAgentId().substring(0, 2) + "]");
    }

    @DataProvider
    public static Object[][] allLevels() {
        // Levels from ALL to OFF, used where the outcome must not depend on the threshold: error,
        // status, printError, println, the level round trip, and every call that carries the
        // ALWAYS_PRINT marker.
        return new Object[][]{
                {Level.ALL},
                {Level.TRACE},
                {Level.TRACE},
                {Level.DEBUG},
                {Level.INFO},
                {Level.WARN},
                {Level.ERROR},
                {Level.OFF}
        };
    }

    @Test(dataProvider = "allLevels")
    public void getLevelTest(Level logLevel) {
        // The level-only constructor must keep the given threshold unchanged for each row, ALL and
        // OFF included.
        ConsoleLogger consoleLogger = new ConsoleLogger(logLevel);
        Assert.assertEquals(consoleLogger.getLevel(),logLevel);
    }

    @DataProvider
    public static Object[][] activeTraceLevels() {
        // Thresholds at which trace output is on; read together with inActiveTraceLevels and the
        // later pairs, the tables order the levels ALL, TRACE, DEBUG, INFO, WARN, ERROR, OFF and
        // split that order at the level of the method under test.
        return new Object[][]{
                {Level.ALL},
                {Level.TRACE}
        };
    }

    @DataProvider
    public static Object[][] inActiveTraceLevels() {
        // The complement of activeTraceLevels: any threshold above TRACE must make trace calls
        // silent.
        return new Object[][]{
                {Level.DEBUG},
                {Level.INFO},
                {Level.WARN},
                {Level.ERROR},
                {Level.OFF},
        };
    }

    @Test(dataProvider = "activeTraceLevels")
    public void isTraceEnabledReturnsTrueTest(Level logLevel) {
        // Passing the method reference as a Predicate makes it bind to the isTraceEnabled overload
        // that takes no marker.
        testLogLevelEnabled(logLevel, ConsoleLogger::isTraceEnabled);
    }

    @Test(dataProvider = "allLevels")
    public void isTraceEnabledReturnsTrueFor_ALWAYS_PRINT_MARKER_Test(Level logLevel) {
        // Runs over all levels, OFF included, so the marker must turn the trace check on even when
        // the threshold would block it.
        testLogLevelEnabledForAlwaysPrintMarker(logLevel, ConsoleLogger::isTraceEnabled);
    }

    @Test(dataProvider = "inActiveTraceLevels")
    public void isTraceEnabledReturnsFalseTest(Level logLevel) {
        // Each threshold above TRACE must make the plain trace check return false.
        testLogLevelDisabled(logLevel, ConsoleLogger::isTraceEnabled);
    }

    @Test(dataProvider = "activeTraceLevels")
    public void invokeTrace_withNoArgs_shouldPrintMessage_on_active_level_Test(Level activeLevel) {
        // Trace output goes to stdout with "[TRACE] - " after the prefix, so for context test the
        // line must be "[test] [ab] - [TRACE] - No arguments message" when the agent id starts
        // with "ab".
        loggerPrintMessageTest(
                activeLevel,
                "test",
                (l) -> l.trace("No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "[TRACE] - No arguments message"));
    }

    @Test(dataProvider = "inActiveTraceLevels")
    public void invokeTrace_withNoArgs_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        // Below the threshold the call must not touch either stream at all, not even with an empty
        // line.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.trace("No arguments message"));
    }

    @Test(dataProvider = "activeTraceLevels")
    public void invokeTrace_withOneArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // The logger replaces each {} with an argument; the expected side writes %s and uses
        // String.format, so "Single argument {} message" with argument1 must read "Single argument
        // argument1 message".
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace("Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[TRACE] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "inActiveTraceLevels")
    public void invokeTrace_withOneArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.trace("Single argument {} message", "argument1"));
    }

    @Test(dataProvider = "activeTraceLevels")
    public void invokeTrace_withTwoArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Placeholders are filled left to right, so argument1 must land in the first {} and
        // argument2 in the second.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace("Two arguments message: {} {}", "argument1", "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[TRACE] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "inActiveTraceLevels")
    public void invokeTrace_withTwoArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.trace("Two arguments message: {} {}", "argument1","argument2"));
    }

    @Test(dataProvider = "activeTraceLevels")
    public void invokeTrace_withThreeArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // With three placeholders the arguments must still land in order: "Three arguments
        // message: argument1 argument2 argument3".
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[TRACE] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));

    }

    @Test(dataProvider = "inActiveTraceLevels")
    public void invokeTrace_withThreeArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.trace("Two arguments message: {} {}", "argument1","argument2"));
    }

    @Test(dataProvider = "activeTraceLevels")
    public void invokeTrace_withThrowable_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // The exception is passed with a message that has no placeholder, so it must be rendered
        // as a stack trace, not substituted into the text.
        RuntimeException testRuntimeException = createTestRuntimeException();

        // The message, the exception header and every frame must arrive in one println call on
        // stdout; verifyNoMoreInteractions in the helper rejects any extra call.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace("No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[TRACE] - No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "inActiveTraceLevels")
    public void invokeTrace_withThrowable_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        // Even with an exception attached, a trace call below the threshold must write nothing.
        RuntimeException testRuntimeException = createTestRuntimeException();
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.trace("No arguments message", testRuntimeException));
    }

    @Test(dataProvider = "allLevels")
    public void invokeTrace_with_ALWAYS_PRINT_MARKER_and_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // The marker overload must print the same line as the plain trace call at every threshold,
        // and the marker itself adds nothing to the text.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace(SlMarkers.ALWAYS_PRINT,"No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "[TRACE] - No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeTrace_with_ALWAYS_PRINT_MARKER_and_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus one argument: substitution works exactly as in the unmarked call, and the
        // level no longer matters.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace(SlMarkers.ALWAYS_PRINT, "Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[TRACE] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeTrace_with_ALWAYS_PRINT_MARKER_and_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus two arguments, printed on stdout with the TRACE tag even when the threshold
        // is OFF.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace(
                        SlMarkers.ALWAYS_PRINT,
                        "Two arguments message: {} {}",
                        "argument1",
                        "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[TRACE] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeTrace_with_ALWAYS_PRINT_MARKER_and_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus three arguments: the line must be identical to the unmarked three-argument
        // trace output.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace(
                        SlMarkers.ALWAYS_PRINT,
                        "Three arguments message: {} {} {}",
                        "argument1",
                        "argument2",
                        "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[TRACE] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeTrace_with_ALWAYS_PRINT_MARKER_and_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // The marker overload that takes a throwable must also bypass the threshold and write the
        // full stack trace in a single println.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.trace(SlMarkers.ALWAYS_PRINT, "No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[TRACE] - No arguments message",
                        testRuntimeException));

    }

    @DataProvider
    public static Object[][] activeDebugLevels() {
        // Debug is on at thresholds ALL, TRACE and DEBUG, one more level than trace.
        return new Object[][]{
                {Level.ALL},
                {Level.TRACE},
                {Level.DEBUG},
        };
    }

    @DataProvider
    public static Object[][] inActiveDebugLevels() {
        // Thresholds from INFO upward must suppress debug calls.
        return new Object[][]{
                {Level.INFO},
                {Level.WARN},
                {Level.ERROR},
                {Level.OFF},
        };
    }

    @Test(dataProvider = "activeDebugLevels")
    public void isDebugEnabledReturnsTrueTest(Level logLevel) {
        // Predicate form again, so the no-marker isDebugEnabled overload is the one tested.
        testLogLevelEnabled(logLevel, ConsoleLogger::isDebugEnabled);
    }

    @Test(dataProvider = "allLevels")
    public void isDebugEnabledReturnsTrueFor_ALWAYS_PRINT_MARKER_Test(Level logLevel) {
        // With the marker, the debug check must be true at every threshold, OFF included.
        testLogLevelEnabledForAlwaysPrintMarker(logLevel, ConsoleLogger::isDebugEnabled);
    }

    @Test(dataProvider = "inActiveDebugLevels")
    public void isDebugEnabledReturnsFalseTest(Level logLevel) {
        // Each threshold above DEBUG must report debug as disabled.
        testLogLevelDisabled(logLevel, ConsoleLogger::isDebugEnabled);
    }

    @Test(dataProvider = "activeDebugLevels")
    public void invokeDebug_withNoArgs_shouldPrintMessage_on_active_level_Test(Level activeLevel) {
        // Debug lines go to stdout with the "[DEBUG] - " tag after the prefix.
        loggerPrintMessageTest(
                activeLevel,
                "test",
                (l) -> l.debug("No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "[DEBUG] - No arguments message"));
    }

    @Test(dataProvider = "inActiveDebugLevels")
    public void invokeDebug_withNoArgs_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        // At INFO or above, a plain debug call must leave both mocked streams untouched.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.debug("No arguments message"));
    }

    @Test(dataProvider = "activeDebugLevels")
    public void invokeDebug_withOneArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Single {} replaced by argument1, with the DEBUG tag before the text.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug("Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[DEBUG] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "inActiveDebugLevels")
    public void invokeDebug_withOneArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.debug("Single argument {} message", "argument1"));
    }

    @Test(dataProvider = "activeDebugLevels")
    public void invokeDebug_withTwoArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Two placeholders filled in order on a debug line.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug("Two arguments message: {} {}", "argument1", "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[DEBUG] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "inActiveDebugLevels")
    public void invokeDebug_withTwoArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.debug("Two arguments message: {} {}", "argument1","argument2"));
    }

    @Test(dataProvider = "activeDebugLevels")
    public void invokeDebug_withThreeArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Three placeholders filled in order on a debug line written to stdout.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[DEBUG] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "inActiveDebugLevels")
    public void invokeDebug_withThreeArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.debug("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"));
    }
    @Test(dataProvider = "activeDebugLevels")
    public void invokeDebug_withThrowable_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Fixed-trace exception so the expected text for the debug throwable case is
        // deterministic.
        RuntimeException testRuntimeException = createTestRuntimeException();

        // Debug with an exception: header line plus one line per frame, all written in a single
        // println.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug("No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[DEBUG] - No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "inActiveDebugLevels")
    public void invokeDebug_withThrowable_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // An inactive debug call carrying an exception must not write the message or the trace.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.debug("No arguments message", testRuntimeException));
    }

    @Test(dataProvider = "allLevels")
    public void invokeDebug_with_ALWAYS_PRINT_MARKER_and_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker-tagged debug prints at every threshold with the same text as the plain call.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug(SlMarkers.ALWAYS_PRINT,"No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "[DEBUG] - No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeDebug_with_ALWAYS_PRINT_MARKER_and_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus one argument on a debug line, independent of the threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug(SlMarkers.ALWAYS_PRINT, "Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[DEBUG] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeDebug_with_ALWAYS_PRINT_MARKER_and_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus two arguments, still tagged DEBUG and still on stdout.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug(
                        SlMarkers.ALWAYS_PRINT,
                        "Two arguments message: {} {}",
                        "argument1",
                        "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[DEBUG] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeDebug_with_ALWAYS_PRINT_MARKER_and_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus three arguments gives the same line as the unmarked three-argument debug
        // call.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug(
                        SlMarkers.ALWAYS_PRINT,
                        "Three arguments message: {} {} {}",
                        "argument1",
                        "argument2",
                        "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[DEBUG] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeDebug_with_ALWAYS_PRINT_MARKER_and_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // The marker with a throwable bypasses the threshold for debug as well.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.debug(SlMarkers.ALWAYS_PRINT, "No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[DEBUG] - No arguments message",
                        testRuntimeException));

    }

    @DataProvider
    public static Object[][] activeInfoLevels() {
        // Info is on from ALL up to INFO.
        return new Object[][]{
                {Level.ALL},
                {Level.TRACE},
                {Level.DEBUG},
                {Level.INFO},
        };
    }

    @DataProvider
    public static Object[][] inActiveInfoLevels() {
        // WARN, ERROR and OFF must suppress info calls.
        return new Object[][]{
                {Level.WARN},
                {Level.ERROR},
                {Level.OFF},
        };
    }

    @Test(dataProvider = "activeInfoLevels")
    public void isInfoEnabledReturnsTrueTest(Level logLevel) {
        // No-marker isInfoEnabled overload, chosen by the Predicate shape.
        testLogLevelEnabled(logLevel, ConsoleLogger::isInfoEnabled);
    }

    @Test(dataProvider = "allLevels")
    public void isInfoEnabledReturnsTrueFor_ALWAYS_PRINT_MARKER_Test(Level logLevel) {
        // The marker makes the info check true at every threshold.
        testLogLevelEnabledForAlwaysPrintMarker(logLevel, ConsoleLogger::isInfoEnabled);
    }

    @Test(dataProvider = "inActiveInfoLevels")
    public void isInfoEnabledReturnsFalseTest(Level logLevel) {
        // Thresholds above INFO must report info as disabled.
        testLogLevelDisabled(logLevel, ConsoleLogger::isInfoEnabled);
    }

    @Test(dataProvider = "activeInfoLevels")
    public void invokeInfo_withNoArgs_shouldPrintMessage_on_active_level_Test(Level activeLevel) {
        // Info is the level printed without a tag: the expected line is just the prefix, " - " and
        // the message, e.g. "[test] [ab] - No arguments message".
        loggerPrintMessageTest(
                activeLevel,
                "test",
                (l) -> l.info("No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "No arguments message"));
    }

    @Test(dataProvider = "inActiveInfoLevels")
    public void invokeInfo_withNoArgs_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        // A plain info call at WARN or above must write nothing to either stream.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.info("No arguments message"));
    }

    @Test(dataProvider = "activeInfoLevels")
    public void invokeInfo_withOneArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // One argument on an untagged info line.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info("Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "inActiveInfoLevels")
    public void invokeInfo_withOneArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.info("Single argument {} message", "argument1"));
    }

    @Test(dataProvider = "activeInfoLevels")
    public void invokeInfo_withTwoArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Two arguments filled in order, still with no level tag.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info("Two arguments message: {} {}", "argument1", "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "inActiveInfoLevels")
    public void invokeInfo_withTwoArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.info("Two arguments message: {} {}", "argument1","argument2"));
    }

    @Test(dataProvider = "activeInfoLevels")
    public void invokeInfo_withThreeArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Three arguments filled in order on an untagged info line.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "inActiveInfoLevels")
    public void invokeInfo_withThreeArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.info("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"));
    }
    @Test(dataProvider = "activeInfoLevels")
    public void invokeInfo_withThrowable_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Info with an exception keeps the untagged first line and appends the exception header
        // and frames in the same println.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info("No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "inActiveInfoLevels")
    public void invokeInfo_withThrowable_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Info with an exception at an inactive threshold must not print.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.info("No arguments message", testRuntimeException));
    }

    @Test(dataProvider = "allLevels")
    public void invokeInfo_with_ALWAYS_PRINT_MARKER_and_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker-tagged info prints untagged on stdout at every threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info(SlMarkers.ALWAYS_PRINT,"No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeInfo_with_ALWAYS_PRINT_MARKER_and_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus one argument on an info line, printed regardless of level.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info(SlMarkers.ALWAYS_PRINT, "Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeInfo_with_ALWAYS_PRINT_MARKER_and_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus two arguments; same output as the unmarked info call.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info(
                        SlMarkers.ALWAYS_PRINT,
                        "Two arguments message: {} {}",
                        "argument1",
                        "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeInfo_with_ALWAYS_PRINT_MARKER_and_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus three arguments; no level tag appears.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info(
                        SlMarkers.ALWAYS_PRINT,
                        "Three arguments message: {} {} {}",
                        "argument1",
                        "argument2",
                        "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeInfo_with_ALWAYS_PRINT_MARKER_and_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Marker with a throwable on info prints at any threshold, in one println.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.info(SlMarkers.ALWAYS_PRINT, "No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "No arguments message",
                        testRuntimeException));

    }

    @DataProvider
    public static Object[][] activeWarnLevels() {
        // Warn is on from ALL up to WARN, leaving only ERROR and OFF to block it.
        return new Object[][]{
                {Level.ALL},
                {Level.TRACE},
                {Level.DEBUG},
                {Level.INFO},
                {Level.WARN},
        };
    }

    @DataProvider
    public static Object[][] inActiveWarnLevels() {
        // The only thresholds at which warn calls must stay silent.
        return new Object[][]{
                {Level.ERROR},
                {Level.OFF},
        };
    }

    @Test(dataProvider = "activeWarnLevels")
    public void isWarnEnabledReturnsTrueTest(Level logLevel) {
        // Predicate form selects the no-marker isWarnEnabled overload.
        testLogLevelEnabled(logLevel, ConsoleLogger::isWarnEnabled);
    }

    @Test(dataProvider = "allLevels")
    public void isWarnEnabledReturnsTrueFor_ALWAYS_PRINT_MARKER_Test(Level logLevel) {
        // The marker makes the warn check true for every threshold.
        testLogLevelEnabledForAlwaysPrintMarker(logLevel, ConsoleLogger::isWarnEnabled);
    }

    @Test(dataProvider = "inActiveWarnLevels")
    public void isWarnEnabledReturnsFalseTest(Level logLevel) {
        // ERROR and OFF must report warn as disabled.
        testLogLevelDisabled(logLevel, ConsoleLogger::isWarnEnabled);
    }

    @Test(dataProvider = "activeWarnLevels")
    public void invokeWarn_withNoArgs_shouldPrintMessage_on_active_level_Test(Level activeLevel) {
        // Warn lines go to stdout, not stderr, with "[WARN] - " after the prefix.
        loggerPrintMessageTest(
                activeLevel,
                "test",
                (l) -> l.warn("No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "[WARN] - No arguments message"));
    }

    @Test(dataProvider = "inActiveWarnLevels")
    public void invokeWarn_withNoArgs_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        // At ERROR or OFF a plain warn call must leave both streams untouched.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.warn("No arguments message"));
    }

    @Test(dataProvider = "activeWarnLevels")
    public void invokeWarn_withOneArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // One argument on a WARN-tagged line.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn("Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[WARN] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "inActiveWarnLevels")
    public void invokeWarn_withOneArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.warn("Single argument {} message", "argument1"));
    }

    @Test(dataProvider = "activeWarnLevels")
    public void invokeWarn_withTwoArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Two arguments filled in order on a warn line.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn("Two arguments message: {} {}", "argument1", "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[WARN] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "inActiveWarnLevels")
    public void invokeWarn_withTwoArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.warn("Two arguments message: {} {}", "argument1", "argument2"));
    }

    @Test(dataProvider = "activeWarnLevels")
    public void invokeWarn_withThreeArgs_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        // Three arguments filled in order on a warn line written to stdout.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[WARN] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "inActiveWarnLevels")
    public void invokeWarn_withThreeArg_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.warn("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"));
    }
    @Test(dataProvider = "activeWarnLevels")
    public void invokeWarn_withThrowable_shouldPrintMessage_on_active_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Warn with an exception: tagged first line, exception header and frames, all in a single
        // println on stdout.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn("No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[WARN] - No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "inActiveWarnLevels")
    public void invokeWarn_withThrowable_shouldNotPrintMessage_on_inActive_level_Test(Level inActiveLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Warn with an exception at ERROR or OFF must not print anything.
        loggerDontPrintMessageTest(
                inActiveLevel,
                "test",
                (l) -> l.warn("No arguments message", testRuntimeException));
    }

    @Test(dataProvider = "allLevels")
    public void invokeWarn_with_ALWAYS_PRINT_MARKER_and_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker-tagged warn prints on stdout at every threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn(SlMarkers.ALWAYS_PRINT,"No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "[WARN] - No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeWarn_with_ALWAYS_PRINT_MARKER_and_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus one argument on a warn line, independent of the threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn(SlMarkers.ALWAYS_PRINT, "Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[WARN] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeWarn_with_ALWAYS_PRINT_MARKER_and_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus two arguments; same text as the unmarked warn call.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn(
                        SlMarkers.ALWAYS_PRINT,
                        "Two arguments message: {} {}",
                        "argument1",
                        "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[WARN] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeWarn_with_ALWAYS_PRINT_MARKER_and_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus three arguments; line identical to the unmarked three-argument warn output.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn(
                        SlMarkers.ALWAYS_PRINT,
                        "Three arguments message: {} {} {}",
                        "argument1",
                        "argument2",
                        "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[WARN] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeWarn_with_ALWAYS_PRINT_MARKER_and_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // The marker with a throwable bypasses the threshold for warn as well.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.warn(SlMarkers.ALWAYS_PRINT, "No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[WARN] - No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "allLevels")
    public void isErrorEnabledReturnsTrueTest(Level logLevel) {
        // Error has no inactive table: the check must be true for each row, OFF included, so no
        // threshold silences error output.
        testLogLevelEnabled(logLevel, ConsoleLogger::isErrorEnabled);
    }

    @Test(dataProvider = "allLevels")
    public void isErrorEnabledReturnsTrueFor_ALWAYS_PRINT_MARKER_Test(Level logLevel) {
        // With the marker the error check is also true everywhere; it agrees with the plain check.
        testLogLevelEnabledForAlwaysPrintMarker(logLevel, ConsoleLogger::isErrorEnabled);
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Error goes to stderr: the two stream selectors are swapped compared with the other
        // levels, so stderr must get the one println and stdout must stay untouched.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error("No arguments message"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithNoArgs("test", "[ERROR] - No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // One argument on an ERROR-tagged stderr line at every threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error("Single argument {} message", "argument1"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[ERROR] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Two arguments filled in order on stderr.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error("Two arguments message: {} {}", "argument1", "argument2"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[ERROR] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Three arguments filled in order on stderr.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[ERROR] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Error with an exception writes the tagged first line and the full trace to stderr in one
        // println.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error("No arguments message", testRuntimeException),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[ERROR] - No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "allLevels")
    public void invokeError_with_ALWAYS_PRINT_MARKER_and_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // The marker changes neither the stream nor the text for error calls.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error(SlMarkers.ALWAYS_PRINT,"No arguments message"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithNoArgs("test", "[ERROR] - No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_with_ALWAYS_PRINT_MARKER_and_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus one argument, still on stderr with the ERROR tag.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error(SlMarkers.ALWAYS_PRINT, "Single argument {} message", "argument1"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "[ERROR] - Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_with_ALWAYS_PRINT_MARKER_and_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus two arguments on stderr.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error(
                        SlMarkers.ALWAYS_PRINT,
                        "Two arguments message: {} {}",
                        "argument1",
                        "argument2"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "[ERROR] - Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_with_ALWAYS_PRINT_MARKER_and_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Marker plus three arguments on stderr; same line as the unmarked call.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error(
                        SlMarkers.ALWAYS_PRINT,
                        "Three arguments message: {} {} {}",
                        "argument1",
                        "argument2",
                        "argument3"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "[ERROR] - Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeError_with_ALWAYS_PRINT_MARKER_and_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Marker with a throwable on error writes the whole trace to stderr at any threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.error(SlMarkers.ALWAYS_PRINT, "No arguments message", testRuntimeException),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "[ERROR] - No arguments message",
                        testRuntimeException));

    }

    @Test(dataProvider = "allLevels")
    public void invokeStatus_withNoArgs_shouldPrintMessage_on_any_level_Test(Level activeLevel) {
        // Status prints on stdout at every threshold and, like info, carries no level tag.
        loggerPrintMessageTest(
                activeLevel,
                "test",
                (l) -> l.status("No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "No arguments message"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeStatus_withOneArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Status uses the same {} substitution as the level methods.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.status("Single argument {} message", "argument1"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithOneArg(
                        "test",
                        "Single argument %s message",
                        "argument1"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeStatus_withTwoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Two status arguments filled in order, untagged, on stdout.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.status("Two arguments message: {} {}", "argument1", "argument2"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithTwoArgs(
                        "test",
                        "Two arguments message: %s %s",
                        "argument1",
                        "argument2"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeStatus_withThreeArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // Three status arguments filled in order; the threshold plays no part.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.status("Three arguments message: {} {} {}", "argument1", "argument2", "argument3"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThreeArgs(
                        "test",
                        "Three arguments message: %s %s %s",
                        "argument1",
                        "argument2",
                        "argument3"));
    }

    @Test(dataProvider = "allLevels")
    public void invokeStatus_withThrowable_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        RuntimeException testRuntimeException = createTestRuntimeException();
        // Status with an exception prints the untagged message followed by the exception header
        // and frames in one println.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.status("No arguments message", testRuntimeException),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithThrowable(
                        "test",
                        "No arguments message",
                        testRuntimeException));
    }

    @Test(dataProvider = "allLevels")
    public void invokePrintError_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // printError writes to stderr with the same "[ERROR] - " tag as error, regardless of
        // threshold.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.printError("No arguments message"),
                (dh) -> dh.stdErrMock,
                (dh) -> dh.stdOutMock,
                () ->  toExpectedStringWithNoArgs("test", "[ERROR] - No arguments message"));
    }
    @Test(dataProvider = "allLevels")
    public void invokePrintln_withNoArgs_shouldPrintMessage_on_any_level_Test(Level logLevel) {
        // println writes to stdout untagged at every threshold, producing the same line as status
        // with no arguments.
        loggerPrintMessageTest(
                logLevel,
                "test",
                (l) -> l.println("No arguments message"),
                (dh) -> dh.stdOutMock,
                (dh) -> dh.stdErrMock,
                () ->  toExpectedStringWithNoArgs("test", "No arguments message"));
    }


    //**********************************************************************************************
    //******************************************Test Utilities**************************************
    //**********************************************************************************************

    private void testLogLevelEnabled(Level logLevel, Predicate<ConsoleLogger> isLogLevelEnabledPredicate) {
        // The level-only constructor is enough here because only the enabled check runs and
        // nothing is printed.
        ConsoleLogger consoleLogger = new ConsoleLogger(logLevel);
        Assert.assertTrue(isLogLevelEnabledPredicate.test(consoleLogger));
    }

    /**
     * The BiPredicate shape makes a reference such as ConsoleLogger::isTraceEnabled bind to the
     * overload that takes a Marker, with the logger as receiver and the marker as argument.
     */
    private void testLogLevelEnabledForAlwaysPrintMarker(Level logLevel, BiPredicate<ConsoleLogger, Marker> isLogLevelEnabledPredicate) {
        ConsoleLogger consoleLogger = new ConsoleLogger(logLevel);
        // Only ALWAYS_PRINT is passed, so this shows that marker forcing the check on, not the
        // behavior of other markers.
        Assert.assertTrue(isLogLevelEnabledPredicate.test(consoleLogger, SlMarkers.ALWAYS_PRINT));
    }

    private void testLogLevelDisabled(Level logLevel, Predicate<ConsoleLogger> isLogLevelEnabledPredicate) {
        ConsoleLogger consoleLogger = new ConsoleLogger(logLevel);
        // Asserts false, the mirror of testLogLevelEnabled, for thresholds above the method's
        // level.
        Assert.assertFalse(isLogLevelEnabledPredicate.test(consoleLogger));
    }

    private static RuntimeException createTestRuntimeException() {
        // The message starts with a space, so the rendered header reads
        // "java.lang.RuntimeException:  runtime exception msg" with two spaces after the colon.
        RuntimeException runtimeException = new RuntimeException(" runtime exception msg");
        // A fixed two-frame trace replaces the real one, which would list test framework frames
        // that vary by runner; the expected text can then be built exactly.
        runtimeException.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("StackTraceClassA", "method1", "StackTraceClassA.java", 10),
                new StackTraceElement("StackTraceClassB", "method2", "StackTraceClassB.java", 15),
        });
        return runtimeException;
    }

    /**
     * Shared print check: builds a logger on fresh mocks, runs one logging action, then requires
     * exactly one matching println on the target stream and no calls on the other.
     */
    private void loggerPrintMessageTest(
            Level logLevel,
            String testLoggerContext,
            Consumer<ConsoleLogger> consoleLoggerConsumer,
            Function<DepsHolder, PrintStream> targetStreamFunction,
            Function<DepsHolder, PrintStream> noIteractinPrintStreamFunction,
            Supplier<String> expectedMessageSupplier) {
        // A new DepsHolder per call gives new mocks, so interactions from earlier data provider
        // rows cannot reach this verification.
        DepsHolder dh = new DepsHolder(logLevel);
        // The four-argument constructor is used so output goes to the mocks instead of the real
        // System streams.
        ConsoleLogger consoleLogger = createConsoleLogger(testLoggerContext, dh);

        // The logging action runs before any verification; the assertions that follow only inspect
        // what it recorded on the mocks.
        consoleLoggerConsumer.accept(consoleLogger);

        // The selector functions let one helper cover both routes: stdout as target for trace,
        // debug, info, warn, status and println, stderr for error and printError.
        PrintStream targetPrintStream = targetStreamFunction.apply(dh);
        PrintStream noIteractinPrintStream = noIteractinPrintStreamFunction.apply(dh);

        // Mockito's default for verify is exactly one call, so the expected println(String) must
        // happen once; the Supplier is evaluated only here, after logging.
        Mockito.verify(targetPrintStream).println(expectedMessageSupplier.get());
        // Any other call on the target stream, such as a second println, a print or a flush, fails
        // the test, so the whole record, stack trace included, must be written in one println.
        Mockito.verifyNoMoreInteractions(targetPrintStream);
        // The opposite stream must see no call of any kind.
        Mockito.verifyZeroInteractions(noIteractinPrintStream);
    }

    /**
     * Negative counterpart of loggerPrintMessageTest: same setup, but the action must leave both
     * streams without a single call.
     */
    private void loggerDontPrintMessageTest(Level logLevel, String testLoggerContext, Consumer<ConsoleLogger> consoleLoggerConsumer) {
        DepsHolder dh = new DepsHolder(logLevel);
        ConsoleLogger consoleLogger = createConsoleLogger(testLoggerContext, dh);

        // Runs the call that the threshold should suppress.
        consoleLoggerConsumer.accept(consoleLogger);

        // Both mocks are checked, so writing to the wrong stream also fails the suppression test.
        Mockito.verifyZeroInteractions(dh.stdOutMock);
        Mockito.verifyZeroInteractions(dh.stdErrMock);
    }

    private static String toExpectedStringWithNoArgs(String context, String msg) {
        // Builds "[context] [ab] - msg" for an agent id starting with "ab"; this is getPrefix's
        // text followed by " - " and the message, and the level tag, if any, is already part of
        // msg.
        return "[" + context + "] [" + AgentId.getAgentId().substring(0, 2) + "] - " + msg;
    }

    private static String toExpectedStringWithOneArg(String context, String strFormat, String arg) {
        // The expected text is built with String.format and %s, apart from the logger's own {}
        // handling, so the comparison does not reuse the logic it checks.
        return toExpectedStringWithNoArgs(context, String.format(strFormat, arg));
    }

    private static String toExpectedStringWithTwoArgs(String context, String strFormat, String arg1, String arg2) {
        // Two-argument variant: %s slots filled left to right, then the standard prefix is added.
        return toExpectedStringWithNoArgs(context, String.format(strFormat, arg1, arg2));
    }

    private static String toExpectedStringWithThreeArgs(String context, String strFormat, String arg1, String arg2, String arg3) {
        // Three-argument variant of the same pattern.
        return toExpectedStringWithNoArgs(context, String.format(strFormat, arg1, arg2, arg3));
    }

    private static String toExpectedStringWithThrowable(String context, String msg, Exception exception) {
        // First line: message, ", error: ", the exception's fully qualified class name, ": ", its
        // message and a line separator, e.g. "No arguments message, error:
        // java.lang.RuntimeException:  runtime exception msg".
        StringBuilder msgWithExceptionBuilder = new StringBuilder(
                msg
                        + ", error: "
                        + exception.getClass().getName()
                        + ": "
                        + exception.getMessage()
                        + Constants.LINE_SEPARATOR);
        // Uses the fixed frames set in createTestRuntimeException, so for the test exception there
        // are exactly two lines to add.
        StackTraceElement[] stackTraceElements = exception.getStackTrace();
        for (StackTraceElement ste : stackTraceElements) {
            // Each frame becomes a tab, "at ", then Class.method(File:line) and a separator, e.g.
            // "\tat StackTraceClassA.method1(StackTraceClassA.java:10)"; the separator is kept
            // after the last frame too.
            msgWithExceptionBuilder.append("\tat ")
                    .append(ste.getClassName())
                    .append(".")
                    .append(ste.getMethodName())
                    .append("(")
                    .append(ste.getFileName())
                    .append(":")
                    .append(ste.getLineNumber())
                    .append(")")
                    .append(Constants.LINE_SEPARATOR);
        }
        // The multi-line block goes after the prefix, so only the first line starts with "[test]
        // [ab] - "; the frame lines follow with no prefix.
        return toExpectedStringWithNoArgs(context, msgWithExceptionBuilder.toString());
    }

    private static ConsoleLogger createConsoleLogger(String loggerContext, DepsHolder dh) {
        // Hands the holder's threshold and both mocks to the four-argument constructor, so the
        // logger writes only to the mocks.
        return new ConsoleLogger(loggerContext, dh.logLevel, dh.stdOutMock, dh.stdErrMock);
    }

    /**
     * Bundles one threshold with its own pair of mock streams; created fresh for each print or
     * no-print check.
     */
    private static class DepsHolder {
        /**
         * A mock PrintStream records every call without writing anywhere, which lets the helpers
         * count and match println calls exactly.
         */
        private PrintStream stdOutMock = Mockito.mock(PrintStream.class);
        private PrintStream stdErrMock = Mockito.mock(PrintStream.class);
        /**
         * Threshold for the logger built from this holder, taken from the data provider row.
         */
        private Level logLevel;

        public DepsHolder(Level logLevel) {
            this.logLevel = logLevel;
        }
    }
}
