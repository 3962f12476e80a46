package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.TimeUnit;

import lombok.experimental.UtilityClass;

/**
 * Creates recurrent timers that run a given action; the first run comes one interval after start.
 */
@UtilityClass
public class RecurrentTimerFactory {

    /**
     * The interval is in milliseconds, and the timer is named by the owner's simple class name, so
     * nested classes give only their own name.
     */
    public static RecurrentTimer createRecurrentTimer(Class<?> owner, int intervalMs, Runnable action) {
        return createRecurrentTimer(owner.getSimpleName(), intervalMs, TimeUnit.MILLISECONDS, action);
    }

    public static RecurrentTimer createRecurrentTimer(Class<?> owner, int interval, TimeUnit timeUnit, Runnable action) {
        return createRecurrentTimer(owner.getSimpleName(), interval, timeUnit, action);
    }

    /**
     * The name is used as given, for instance as the timer's thread name.
     */
    public static RecurrentTimer createRecurrentTimer(String name, int intervalMs, Runnable action) {
        return createRecurrentTimer(name, intervalMs, TimeUnit.MILLISECONDS, action);
    }

    public static RecurrentTimer createRecurrentTimer(String name, int interval, TimeUnit timeUnit, Runnable action) {
        // The anonymous class captures name and action before RecurrentTimer's constructor asks
        // for the name.
        return new RecurrentTimer(interval, timeUnit) {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void run() {
                // Each tick runs the same action instance, so any state it keeps carries over
                // between runs.
                action.run();
            }
        };
    }
}
