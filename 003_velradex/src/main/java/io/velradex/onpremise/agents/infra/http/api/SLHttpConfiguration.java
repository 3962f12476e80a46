/*
 * Reads HTTP client settings from system properties through SystemPropertiesHelper and falls back
 * to the defaults declared here. Nothing is stored in this class: each getter asks the helper
 * again on every call. Timeouts and the retry interval are in milliseconds, and the block period
 * is converted from minutes to seconds.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class SLHttpConfiguration {

    /**
     * Milliseconds per second, so for example 5 * SECOND gives the 5000 ms retry interval.
     */
    private static final int SECOND = 1000;

    /**
     * Total tries, counting the first send. SLHttpClient sleeps only before the second and later
     * attempts. With 5 attempts and a 5000 ms interval, a request that keeps failing spends 4 × 5
     * s = 20 s sleeping before the last error is thrown.
     */
    public static final int DEFAULT_MAX_ATTEMPTS = 5;
    public static final int DEFAULT_ATTEMPT_INTERVAL = 5 * SECOND;
    public static final int DEFAULT_MAX_PRINT_BODY_SIZE = 1024;

    public static final int DEFAULT_CONNECTION_TIMEOUT_MSEC = 20 * SECOND;
    public static final int DEFAULT_SOCKET_CONNECTION_TIMEOUT_MSEC = 20 * SECOND;
    public static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT_MSEC = 30 * SECOND;
    public static final int DEFAULT_READ_RESPONSE_TIMEOUT_MSEC = 30 * SECOND;
    public static final String COLLECTOR_URL_POSTFIX = "/api";
    /**
     * Default period in minutes during which a {@link SLHttpClient} keeps sending disabled.
     * Configurable via the system property "sl.httpClientBlockPeriodMinutes".
     */
    private static final int HOUR_PERIOD_IN_MINUTES = 60;

    private SLHttpConfiguration() {}

    public static int getConnectionTimeoutMsec() {
        return SystemPropertiesHelper.getIntProperty("sl.connectionTimeoutMS", DEFAULT_CONNECTION_TIMEOUT_MSEC);
    }

    public static int getReadTimeoutMsec(){
        return SystemPropertiesHelper.getIntProperty("sl.readTimeoutMS", DEFAULT_READ_RESPONSE_TIMEOUT_MSEC);
    }

    /**
     * Shares its default with getReadTimeoutMsec but reads a separate property, so the two can be
     * set independently.
     */
    public static int getReadResponseTimeoutMsec(){
        return SystemPropertiesHelper.getIntProperty("sl.readResponseTimeoutMS", DEFAULT_READ_RESPONSE_TIMEOUT_MSEC);
    }

    public static int getSocketConnectionTimeoutMsec(){
        return SystemPropertiesHelper.getIntProperty("sl.socketConnectionTimeoutMS", DEFAULT_SOCKET_CONNECTION_TIMEOUT_MSEC);
    }

    public static int getMaxAttempts(){
        return SystemPropertiesHelper.getIntProperty("sl.httpMaxAttempts", DEFAULT_MAX_ATTEMPTS);
    }

    public static int getAttemptInterval(){
        return SystemPropertiesHelper.getIntProperty("sl.httpAttemptInterval", DEFAULT_ATTEMPT_INTERVAL);
    }

    public static int getPrintableBodySize() {
        return SystemPropertiesHelper.getIntProperty("sl.maxPrintBodySize", DEFAULT_MAX_PRINT_BODY_SIZE);
    }

    public static String getHttpClientRootLog() { return SystemPropertiesHelper.getStrPropertyIfExists("sl.httpDebugLog"); }

    public static boolean isUseCustomClient() {
        return SystemPropertiesHelper.getBoolProperty("sl.useCustomClient");
    }

    public static String getRequestLogsLocation(){
        return SystemPropertiesHelper.getStrProperty("sl.httpRequestsLogLocation");
    }

    public static String getProxyServerHost() {
        return SystemPropertiesHelper.getStrProperty("sl.proxyServerHost");
    }

    public static Integer getProxyServerPort() {
        // Null when the port is unset or not a number.
        return SystemPropertiesHelper.getIntObjectProperty("sl.proxyServerPort");
    }

    /**
     * The property is in minutes and is returned in seconds. The default 60 gives 3600, which
     * SLHttpClient adds to the time sending was disabled before it allows sending again.
     */
    public static int getSecondsUntilSendingDisabled() {
        return SystemPropertiesHelper.getIntProperty("sl.httpClientBlockPeriodMinutes", HOUR_PERIOD_IN_MINUTES) * 60;
    }

    /**
     * Returns null when sl.collectorUrl is unset or empty. Otherwise the host from
     * UrlBuilder.resloveHost gets /api appended unless it already ends with it, so a resolved
     * "host:8080" becomes "host:8080/api".
     */
    public static String getCollectorUrl() {
        String collectorUrl = SystemPropertiesHelper.getStrProperty("sl.collectorUrl");
        if (StringUtils.isNotEmpty(collectorUrl)) {
            String host = UrlBuilder.resloveHost(collectorUrl);
            if (!host.endsWith(COLLECTOR_URL_POSTFIX)) {
                host = host + COLLECTOR_URL_POSTFIX;
            }
            return host;
        }

        return null;
    }

    /**
     * Builds the one-line summary used by SLHttpClient.toString, reading every property again. The
     * read-response and socket timeouts are not part of it.
     */
    public static String asString() {
        return String.format("connectionTimeoutMsec=%s, readTimeoutMsec=%s,maxAttempts=%s, attemptInterval=%s, printableBodySize=%s, httpClientRootLog=%s, useCustomClient=%s," +
                        "proxyServerHost=%s, proxyServerPort=%s",
                getConnectionTimeoutMsec(),
                getReadTimeoutMsec(),
                getMaxAttempts(),
                getAttemptInterval(),
                getPrintableBodySize(),
                getHttpClientRootLog(),
                isUseCustomClient(),
                getProxyServerHost(),
                getProxyServerPort());
    }
}
