package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

/**
 * Test selection (TIA) settings: where exclusions come from and how long to wait for them, and
 * which TestNG listener reports the tests.
 */
@Data
public class TiaSettings implements Cloneable {

    /**
     * The granularity TestNG tests are reported at; each level has its own listener class.
     */
    public enum TestNGTestLevel {
        method,
        testClass,
        suiteTest,
        quantumFeature
    }

    private boolean disabled = false;
    /**
     * A file with the tests to exclude; when set, the server is not asked.
     */
    private String inputFile = "";
    private boolean pollingDisabled = false;
    /**
     * With the defaults, the server is asked at most about 60 / 10 = 6 times before giving up.
     */
    private int pollingTimeoutSec = 60;
    private int pollingIntervalSec = 10;
    /**
     * At most this many excluded test names are written to the debug log.
     */
    private int excludedTestsLogsMax = 1000;
    /**
     * A Boolean, so "not set" (null) is kept apart from false. The converter prints null as it is.
     */
    private Boolean useModuleName;
    private boolean enableJUnit3StyleTests = true;
    /**
     * The raw sl.tia.testNgTestLevel value; ConfigurationValidator resolves it into testNgTestLevel.
     */
    private String testNgTestLevelInput;
    /**
     * Used as is until the raw input is resolved into it, so method is the level when nothing is
     * given.
     */
    private TestNGTestLevel testNgTestLevel = TestNGTestLevel.method;

    /**
     * This explicit get-style getter is the name the converter below calls for this boolean.
     */
    public boolean getEnableJUnit3StyleTests() {
        return enableJUnit3StyleTests;
    }

    @Override
    public TiaSettings clone() throws CloneNotSupportedException {
        // Shallow, but all fields are primitives, Strings, a Boolean or an enum, so the copy
        // shares no mutable state.
        return (TiaSettings) super.clone();
    }

    public static class TiaSettingsPropValueConverter extends TypePropertyConverter<TiaSettings> {

        public TiaSettingsPropValueConverter(String name, TiaSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            // testNgTestLevelInput is not printed, only its resolved level. A new attribute goes
            // before the final toStringLastAttr call.
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("disabled", getValue().isDisabled()));
            builder.append(toStringAttr("inputFile", getValue().getInputFile()));
            builder.append(toStringAttr("pollingDisabled", getValue().isPollingDisabled()));
            builder.append(toStringAttr("pollingTimeoutSec", getValue().getPollingTimeoutSec()));
            builder.append(toStringAttr("pollingIntervalSec", getValue().getPollingIntervalSec()));
            builder.append(toStringAttr("excludedTestsLogsMax", getValue().getExcludedTestsLogsMax()));
            builder.append(toStringAttr("useModuleName", getValue().getUseModuleName()));
            builder.append(toStringAttr("enableJUnit3StyleTests", getValue().getEnableJUnit3StyleTests()));
            builder.append(toStringLastAttr("testNgTestLevel", getValue().getTestNgTestLevel()));
            return builder.toString();
        }
    }
}
