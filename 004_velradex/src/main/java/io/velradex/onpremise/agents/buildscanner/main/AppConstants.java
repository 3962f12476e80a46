/*
 * Holds the component tag that App sets on console logging at startup.
 */
package io.velradex.onpremise.agents.buildscanner.main;

public final class AppConstants {

    public static String SL_BUILD_SCANNER_TAG = "Velradex Build Scanner";

    private AppConstants() {
    }
}
