package io.velradex.onpremise.agents.infra.env;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public final class JvmProcessIdInfo {

    /**
     * Public and non-final, so tests can change the value returned while the sl.tests.fakePid
     * property is true.
     */
    public static long TESTS_FAKE_PID = 12345;

    private long pid = 0;

    /**
     * Retrieves the process id.
     *
     * The fake pid system property is checked directly, so tests can
     * get a fixed pid without resolving the real one.
     */
    public static long get(){
        // Checked on every call before the holder is touched, so the fake value wins even after
        // the real pid was resolved.
        if (Boolean.getBoolean("sl.tests.fakePid"))
            return TESTS_FAKE_PID;

        // The holder class is loaded on first use, so the pid is resolved lazily and exactly once,
        // with JVM class initialization making it thread-safe.
        return SingletonHolder.getInstance().pid;
    }

    private JvmProcessIdInfo(){
        resolveProcessId();
    }

    private void resolveProcessId(){
        // Also checked here so that a fake-pid run never parses the runtime name.
        if (Boolean.getBoolean("sl.tests.fakePid")) {
            pid = TESTS_FAKE_PID;
            return;
        }

        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        String jvmName = runtimeMXBean.getName();
        // Relies on the runtime name having the form "pid@host", e.g. "4242@build01" gives 4242;
        // any other form makes Long.valueOf throw NumberFormatException, which surfaces as an
        // initialization error of the holder.
        pid = Long.valueOf(jvmName.split("@")[0]);
    }

    private static class SingletonHolder {
        final static JvmProcessIdInfo INSTANCE = new JvmProcessIdInfo();

        static JvmProcessIdInfo getInstance(){
            return INSTANCE;
        }
    }
}
