package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.UtilityClass;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Reads the tests to exclude from a JSON file: a list of {"name": ..., "testFramework": ...}, the
 * same entries the test exclusions service answers with.
 */
@UtilityClass
public class ExcludedTestsFileReader {

    private static final Logger LOG = LogFactory.getLogger(ExcludedTestsFileReader.class);

    /**
     * A missing or unreadable file is logged and leaves the dictionary as it is.
     */
    public static void readTests(String inputFile, ExcludedTestsDisctionary excludedTests) {
        try {
            // Read as UTF-8 whatever the platform charset; the whole file is loaded at once.
            String json = new String(Files.readAllBytes(Paths.get(inputFile)), StandardCharsets.UTF_8);
            List<ExcludedTest> tests = JsonObjectMapper.toList(json, new TypeReference<List<ExcludedTest>>() {});
            // A null list is skipped: the dictionary is left alone and nothing is logged.
            if (tests != null) {
                excludedTests.addTests(tests);
                LOG.info("Read {} excluded tests from '{}'", tests.size(), inputFile);
            }
        } catch (Exception e) {
            LOG.error("Failed to read excluded tests from '" + inputFile + "'. Error:", e);
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExcludedTest {
        private String name;
        /**
         * Kept as the text the file holds, not as a TestFramework value.
         */
        private String testFramework;
    }
}
