/*
 * Tells whether a stack trace comes from a JUnit Platform discovery pass that runs no tests. It
 * walks the frames and, for each DefaultLauncher frame, notes whether the method is discover or
 * execute.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

public class JUnitDiscoverRunDetector {

    public static final String EXECUTE_METHOD = "execute";
    public static final String DISCOVER_METHOD = "discover";
    public static final String ORG_JUNIT_PLATFORM_LAUNCHER_CORE_DEFAULT_LAUNCHER = "org.junit.platform.launcher.core.DefaultLauncher";

    public static boolean isJUnit5DiscoverRunWithoutExecutingTests(StackTraceElement[] stacktrace)
    {
        boolean discoverMethodFound = false;
        boolean executeMethodFound = false;

        for (StackTraceElement frame : stacktrace)
        {
            if (ORG_JUNIT_PLATFORM_LAUNCHER_CORE_DEFAULT_LAUNCHER.equals(frame.getClassName()))
            {
                if (DISCOVER_METHOD.equals(frame.getMethodName()))
                    discoverMethodFound = true;
                if (EXECUTE_METHOD.equals(frame.getMethodName()))
                    executeMethodFound = true;
                // Once both methods have been seen the answer is settled as false, so the scan
                // stops early.
                if (discoverMethodFound && executeMethodFound)
                    return false;
            }
        }
        return discoverMethodFound && !executeMethodFound;
    }
}
