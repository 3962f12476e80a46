/*
 * Decides once, when the enum class is initialized, whether the process runs under Gradle, and
 * exposes the answer through a static flag that defaults to false. The static block checks the
 * outermost stack frame first, then lets the sl.runGradle system property override that result.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public enum GradleMonitor {
    INSTANCE;

    private static Logger LOG = LogFactory.getLogger(CucumberMonitor.class);
    private static AtomicBoolean gradleRunning = new AtomicBoolean(false);

    private static void defineGradleRunningByMainClass() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The last element is the outermost frame of the current thread, so a class under
        // org.gradle at the bottom of the stack marks a Gradle run.
        StackTraceElement mainClass = stackTraceElements[stackTraceElements.length - 1];
        String mainClassName = mainClass.getClassName();
        if (mainClassName != null && mainClassName.contains("org.gradle")) {
            LOG.debug("gradleRunning=true defined by mainClass {}", mainClassName);
            gradleRunning.set(true);
        }
    }

    private static void defineGradleRunningBySystemProperty() {
        Boolean runGradleSystemPropValue = SystemPropertiesHelper.getBoolObjectProperty("sl.runGradle");
        if (runGradleSystemPropValue != null) {
            LOG.debug("gradleRunning={} defined by system property {}", runGradleSystemPropValue, "sl.runGradle");
            gradleRunning.set(runGradleSystemPropValue);
        }
    }

    public static boolean isGradleRunning() {
        return gradleRunning.get();
    }

    static {
        defineGradleRunningByMainClass();
        // Runs second so that an explicit property value, true or false, wins over the stack-trace
        // result; an absent property leaves it untouched.
        defineGradleRunningBySystemProperty();
    }
}
