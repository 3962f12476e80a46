/*
 * Sends a built mapping request to the server as JSON, retrying on failure. postMapping may first
 * point Java's proxy system properties at the configured proxy, then picks an endpoint version
 * from the token and flag. doJsonRequest then posts with a fixed delay between attempts. Each
 * attempt stamps the last recorded error into the request metadata. Failures are recorded in
 * ErrorsManager and passed to an optional listener, and a successful post clears the recorded
 * error.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.javaBuildAgent.entity.SubmitRequestFailedData;
import io.velradex.javaBuildAgent.interfaces.ISubmitBuildMappingClientEvents;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.commons.services.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;

public class SubmitBuildMappingClient {


    private ILogger logger;
    private ConfigurationInfo confInfo;
    /**
     * Both objects are reused across attempts: the request object is reassigned and the client
     * re-initialised on every try.
     */
    private JsonRequest<Void> jsonRequest = new JsonRequest<>();
    private JsonClient jsonClient = new JsonClient();

    private ErrorsManager errorsManager;
    private ISubmitBuildMappingClientEvents eventsListener;

    public SubmitBuildMappingClient(ConfigurationInfo confInfo, ILogFactory instance, ErrorsManager errorsManager, ISubmitBuildMappingClientEvents eventsListener) {
        this.logger = instance.getLogger("BuildMappingClient");
        this.confInfo = confInfo;
        // Compression is set once at construction, while proxy and token are applied later in
        // postMapping.
        jsonClient.setCompressRequests(confInfo.getCompressRequests());
        this.errorsManager = errorsManager;
        this.eventsListener = eventsListener;
    }

    public void postMapping(ISubmitBuildMappingRequest request) {
        if (confInfo.getProxy() != null) {
        	trySetProxy(confInfo.getProxy(), confInfo.getServer());
            jsonClient.setUseProxy(true);
        }

        if (confInfo.getToken() != null) {
            jsonClient.setToken(confInfo.getToken());
            if(confInfo.isEnableResolvingWithoutHash()) {
                doJsonRequest(request, "/v3/agents/buildmapping");
            } else {
                doJsonRequest(request, "/v2/agents/buildmapping");
            }
        } else {
            doJsonRequest(request, "/v1/buildmapping");
        }
    }

    private void doJsonRequest(ISubmitBuildMappingRequest request, String url) {

        // With the defaults of 5 attempts and 5000 ms, four sleeps separate five tries (20 s of
        // waiting) before the exception is thrown. A configured maximum of 0 or less still allows
        // one try.
        int currentAttempt = 1;
        int maxAttempts = getMaxAttempts();
        int delay = getDelay();
        Exception lastError = null;
        while (true) {
            try {
                // No delay before the first try.
                if (currentAttempt > 1) {
                    sleep(delay);
                }
                // Written on every attempt, so a retry carries the error from the previous failed
                // attempt. The first try carries whatever was recorded before sending, such as
                // metadata errors.
                request.getMeta().put("lastError", errorsManager.getLastErrorAsString());
                logger.info("[To BMS] - attempt '#{}' out of '{}'. Request: {}", currentAttempt, maxAttempts, request.toString());
                jsonRequest.setRequestObject(request);

                jsonClient.init();
                JsonResponse<Void> jsonResponse = jsonClient.postRequest(confInfo.getServer() + url, jsonRequest);
                logger.info("[From BMS] - {}", jsonResponse.toString());
                // The recorded error is cleared only after a response came back without an
                // exception.
                errorsManager.clear();
                return;
            } catch (Exception e) {
                logger.error("[From BMS] - Failed to send request. Error: ", e);
                lastError = e;
                errorsManager.setLastErrorAsString(e);
                SubmitRequestFailedData eventData = new SubmitRequestFailedData(currentAttempt, maxAttempts, e);
                fireSubmitRequestFailed(eventData);

                // Pre-increment: after failure number maxAttempts the counter exceeds it, and the
                // loop ends by throwing with the last exception as cause.
                if (++currentAttempt > maxAttempts) {
                    throw new RuntimeException("Failed reporting to server. Last error:", lastError);
                }
            }
        }
    }

    private final int MAX_ATTEMPTS = 5;
    private final int DELAY = 5000;

    private int getMaxAttempts() {
        // A missing property yields null, which Integer.valueOf rejects just like non-numeric
        // text, so either case falls back to the default.
        String maxAttempts = System.getProperty("sl.buildMapping.maxAttempts");
        try {
            return Integer.valueOf(maxAttempts);
        } catch (Exception e) {
            return MAX_ATTEMPTS;
        }
    }

    private int getDelay() {
        // Same fallback as getMaxAttempts; the value is in milliseconds.
        String delay = System.getProperty("sl.buildMapping.delay");
        try {
            return Integer.valueOf(delay);
        } catch (Exception e) {
            return DELAY;
        }
    }

    private void sleep(int duration) {
        try {
            logger.info("Sleeping for {} milliseconds.", duration);
            // An interrupt ends the wait early and is only logged, so the next attempt starts at
            // once.
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            logger.error("Failed to sleep due to an error. Error:", e);
        }
    }

    public void trySetProxy(String proxy, String server) {
        if (StringUtils.isNullOrEmpty(proxy) || StringUtils.isNullOrEmpty(server)) return;

        logger.warning("ConfigurationManager.trySetProxy - 'Proxy' is set in the configuration file. Overriding Java's proxy using Java's System Properties.");
        URL proxyUrl = tryGetUrl(proxy, "Proxy");
        URL serverUrl = tryGetUrl(server, "Server");

        // URL.getPort returns -1 when no port is given, so "myproxy" gets port 80 while
        // "myproxy:3128" keeps 3128.
        Integer port = proxyUrl.getPort() != -1 ? proxyUrl.getPort() : 80;

        setProxy(serverUrl.getProtocol(), proxyUrl.getHost(), port);
    }

    private void setProxy(String protocol, String host, Integer port) {
        String hostProperty = protocol + ".proxyHost";
        String portProperty = protocol + ".proxyPort";
        System.setProperty(hostProperty, host);
        System.setProperty(portProperty, port.toString());

        logger.info("ConfigurationManager.trySetProxy - Set the following System Properties: '{}={}' and '{}={}'.", hostProperty, host, portProperty, port);
    }

    private URL tryGetUrl(String url, String valueName) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        try {
            URL u = new URL(url);
            return u;
        } catch (MalformedURLException e) {
            logger.error("ConfigurationManager.tryGetUrl - Unsupported '{}' value. Value is expected to be a url in the following format 'http(s)://<host>:<port>' but we got the following value: '{}'\nerror: {}", valueName, url, e);
            // A malformed value aborts postMapping with an unchecked exception instead of skipping
            // the proxy.
            throw new RuntimeException(e);
        }
    }

    private void fireSubmitRequestFailed(SubmitRequestFailedData data) {
        // The listener is optional; when it is null, failures are only logged and recorded.
        if (this.eventsListener != null) {
            eventsListener.onSubmitRequestFailed(data);
        }
    }
}
