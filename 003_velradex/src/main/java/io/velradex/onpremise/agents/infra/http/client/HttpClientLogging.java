/*
 * Turns debug logging for the shaded Apache HttpClient on or off based on configuration. When
 * SLHttpConfiguration supplies a non-empty logger name, debug is switched on for that logger.
 * Otherwise it is switched off for the fixed shaded root package.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import io.velradex.dependencies.org.slf4j.Logger;

public class HttpClientLogging {

    private static final String ROOT_HC_LOGGER = "io.velradex.dependencies.org.apache.hc";

    public static void configureLogsDebug() {
        // Turn the http client debug logs on, if required
        Logger LOG = LogFactory.getLogger(HttpClientLogging.class);
        String httpClientRootLog = SLHttpConfiguration.getHttpClientRootLog();

        try {
            if (StringUtils.isNotEmpty(httpClientRootLog)) {
                LogFactory.getLogManager().httpLogsDebugOn(httpClientRootLog);
                LOG.info("http client debug logs is on");
            } else {
            	LogFactory.getLogManager().httpLogsDebugOff(ROOT_HC_LOGGER);
            }
        }catch(Exception e) {
        	// Any Exception from the log manager is logged and not propagated, so a logging setup
        	// problem does not stop the caller.
        	LOG.info("Failed to set log level for http client logs");
        }
    }

}
