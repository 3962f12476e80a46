/*
 * Exercises JsonLogger's chunked output through TestableJsonLogger, wrapped in a Mockito spy so
 * the test can count calls to logListAsJson. Each test builds a list by repeating the footprints
 * read from a JSON resource, sets the sl.log.level property, calls logAll, and then checks the
 * number of chunk calls. The expected minimum is list size divided by chunk size, so for example
 * 1200 items in chunks of 500 need at least 2 calls. When the level is OFF, the test expects no
 * chunk calls.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import io.velradex.onpremise.agents.java.agent.test.infra.TestEnvCommons;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;

public class JsonLoggerTest extends JUnitTestBase {
    private static final String FOOTPRINTS_JSON = TestEnvCommons.TEST_RESOURCES + "/footprints/footprints.json";

    /**
     * Every level that the enabled and disabled loops go through, with OFF left out.
     */
    private static Level[] LEVELS = { Level.INFO, Level.DEBUG, Level.ERROR, Level.WARN, Level.TRACE };

    @Before
    public void setup() {
        // Each test starts at info level, and reset removes the property afterwards so it does not
        // leak into other test classes.
        System.setProperty("sl.log.level", "info");
    }

    @After
    public void reset() {
        System.clearProperty("sl.log.level");
    }

    @Test
    public void logList_bigChunkSize_allIsLogged() {
        int chunkSize = 500;

        List<FootprintsItem> hugeList = createHugeList(2);
        TestableJsonLogger<FootprintsItem> jsonLogger = createLogger(true, Level.INFO,  hugeList, chunkSize);

        jsonLogger.logAll();

        Mockito.verify(jsonLogger, Mockito.atLeast(hugeList.size()/chunkSize)).logListAsJson(Matchers.anyInt(), Matchers.anyInt());
    }

    @Test
    public void logList_allChunksAreLogged() {
        int chunkSize = 25;

        List<FootprintsItem> hugeList = createHugeList(2);
        TestableJsonLogger<FootprintsItem> jsonLogger = createLogger(true, Level.INFO, hugeList, chunkSize);

        jsonLogger.logAll();
        Mockito.verify(jsonLogger, Mockito.atLeast(hugeList.size()/chunkSize)).logListAsJson(Matchers.anyInt(), Matchers.anyInt());
    }

    @Test
    public void createHugeList_outOfMemoryAsSingleString_logListAsHugeJsonOK() {
        int chunkSize = 200;
        String asString = null;

        List<FootprintsItem> hugeList = createHugeList(1000);
        // Rendering the whole list as one string must report an OutOfMemoryError, which proves the
        // list is too large to log in one piece before the chunked path is tested on it.
        asString = ToStringFormatter.toStringAsJson(hugeList, 1);
        Assert.assertTrue("List is not big enough, OutOfMemory error did not happen", asString.contains("OutOfMemoryError"));

        TestableJsonLogger<FootprintsItem> jsonLogger = createLogger(true, Level.INFO,  hugeList, chunkSize);

        jsonLogger.logAll();
        Mockito.verify(jsonLogger, Mockito.atLeast(hugeList.size()/chunkSize)).logListAsJson(Matchers.anyInt(), Matchers.anyInt());
    }

    @Test
    public void testAllLevels_setLevelAndLogAll_loggingIsDone() {
        int chunkSize = 200;
        List<FootprintsItem> list = createHugeList(1);

        for(Level level : LEVELS) {
            // Sets the property to the level's name just before the check, so each pass runs under
            // a different configured level.
            System.setProperty("sl.log.level", level.name());

            testLevelEnabled(level, list, chunkSize);
        }
    }

    @Test
    public void testAllLevels_setLevelOff_loggingIsNotDone() {
        int chunkSize = 200;
        List<FootprintsItem> list = createHugeList(1);

        // With the level set to OFF, the spy must record no chunk call for any level tried below.
        System.setProperty("sl.log.level", Level.OFF.name());

        for(Level level : LEVELS) {
            testLevelDisabled(level, list, chunkSize);
        }
    }


    // -------------------------------- implementation -------------------------------

    private void testLevelEnabled(Level level, List<FootprintsItem> list, int chunkSize) {
        TestableJsonLogger<FootprintsItem> jsonLogger = createLogger(true, Level.INFO,  list, chunkSize);

        jsonLogger.logAll();
        Mockito.verify(jsonLogger, Mockito.atLeast(list.size()/chunkSize)).logListAsJson(Matchers.anyInt(), Matchers.anyInt());
    }

    /**
     * silentLog set to true suppresses the actual message output, while the spy still records
     * every overridden call.
     */
    private TestableJsonLogger<FootprintsItem> createLogger(boolean silentLog, Level level, List<FootprintsItem> hugeList, int chunkSize) {
        return Mockito.spy(new TestableJsonLogger<FootprintsItem>(silentLog, "test", level, "hugeList", hugeList, chunkSize));
    }
    private void testLevelDisabled(Level level, List<FootprintsItem> list, int chunkSize) {
        TestableJsonLogger<FootprintsItem> jsonLogger = createLogger(false, Level.INFO,  list, chunkSize);

        jsonLogger.logAll();
        Mockito.verify(jsonLogger, Mockito.never()).logListAsJson(Matchers.anyInt(), Matchers.anyInt());
    }



    private List<FootprintsItem> createHugeList(int multiplyFactor) {
        List<FootprintsItem> origFootprints = readJsonData();
        // readJsonData returns null when the resource file is missing, so this assertion makes the
        // test fail clearly instead of throwing on addAll.
        Assert.assertNotNull(origFootprints);

        List<FootprintsItem> hugeList = new ArrayList<>();
        // Adds the same item references multiple times, so the list grows without making copies.
        for(int i = 0; i < multiplyFactor; i++)
            hugeList.addAll(origFootprints);

        return hugeList;
    }

    private List<FootprintsItem> readJsonData() {
        File footprintsFile = new File(FOOTPRINTS_JSON);
        if (footprintsFile.exists()) {
            FootprintsContainer footprintsContainer = JsonObjectMapper.toObject(footprintsFile, FootprintsContainer.class);
            return footprintsContainer.footprints;
        }
        return null;
    }
}
