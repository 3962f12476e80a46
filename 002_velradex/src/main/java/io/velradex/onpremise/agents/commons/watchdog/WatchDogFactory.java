package io.velradex.onpremise.agents.commons.watchdog;

public class WatchDogFactory {

    /**
     * A watchdog whose first run comes after one interval.
     */
    public static Watchdog createRepeatedWatchdog(int intervalMS, String name) {
        // e.g. 5000 gives the first run after 5 s, then one every 5 s. The Watchdog constructor
        // takes the delay before the interval.
        return createRepeatedWatchdog(intervalMS, intervalMS, name);
    }

    public static Watchdog createRepeatedWatchdog(int startDelayMS, int intervalMS, String name) {
        return new Watchdog(name, startDelayMS, intervalMS);
    }
}
