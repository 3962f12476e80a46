/*
 * Base for JUnit integrations that report through EventsDispatcherWrapper, adding two concerns.
 * isInstrumentedVersion lets a subclass skip work unless JUnitVersionMonitor deems the version it
 * was built for relevant. Test timing keeps one start timestamp per test name in a concurrent map.
 * initTestStartTime records that timestamp and calculateTestDuration later reads it against the
 * current clock, so both calls must use the same name.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * Common methods for JUnit
 */
public abstract class JUnitIntegrationHelper extends EventsDispatcherWrapper {

    private static Logger LOG = LogFactory.getLogger(JUnitIntegrationHelper.class);

    private ConcurrentHashMap<String, Long> testStartTimeMap = new ConcurrentHashMap<>();

    @Getter
    private final JUnitVersionMonitor.JUnitVersion junitVersion;

    protected JUnitIntegrationHelper(JUnitVersionMonitor.JUnitVersion junitVersion) {
        this.junitVersion = junitVersion;
    }

    /**
     * Returns true if a current version of jUnit is effectively {@link #getJunitVersion()} (otherwise not).
     * Such cases will be ignored by integrations.
     */
    protected boolean isInstrumentedVersion() {
        if (JUnitVersionMonitor.INSTANCE.isRelevantVersion(getJunitVersion())) {
            return true;
        }
        LOG.debug("current JUnit version is {}, '{}' is not relevant", JUnitVersionMonitor.INSTANCE.getCurrentVersion(), getClass().getSimpleName());
        return false;
    }

    protected void initTestStartTime(String testName) {
        testStartTimeMap.put(testName, System.currentTimeMillis());
    }

    /**
     * Needs an earlier initTestStartTime for the same name; without one, the map yields null and
     * unboxing it throws a NullPointerException. Entries are never removed, so a repeated name
     * reuses its latest start.
     */
    protected long calculateTestDuration(String testName) {
        long currentTestEndTime = System.currentTimeMillis();
        long currentTestStartTime = testStartTimeMap.get(testName);
        // Durations are clamped at zero: start 1000 and end 1250 give 250, while an end equal to
        // or before the start (same millisecond or a clock step back) gives 0.
        if (currentTestEndTime > currentTestStartTime) {
            return currentTestEndTime - currentTestStartTime;
        }
        return 0;
    }

}
