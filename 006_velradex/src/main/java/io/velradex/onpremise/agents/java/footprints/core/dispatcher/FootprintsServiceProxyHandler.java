/*
 * Uploads one footprints packet over HTTP and reports the outcome to the dispatcher as a boolean.
 * sendFootprints optionally dumps the packet to disk for debugging, posts it through the shared
 * HTTP client with retries, and turns failures into cockpit notifications. doPost limits retries
 * to non-4xx codes, and buildUrl picks the endpoint path from the execution and the configured
 * build session.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;

import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxyHandler extends ServiceProxyCfgListener<ConfigurationData> {

    private static final Logger LOG = LogFactory.getLogger(FootprintsServiceProxyHandler.class);

    /**
     * Numbers debug dump files, starting at 1, and stays unique across threads through the atomic
     * increment.
     */
    private final AtomicInteger counter = new AtomicInteger(1);

    public FootprintsServiceProxyHandler(ConfigurationData config) {
        super(config);
    }

    /**
     * True means the caller may discard the packet: upload succeeded or sending is disabled. False
     * means failure (a rejected status or a thrown error), and the dispatcher's sendRequest
     * re-queues the packet.
     */
    public boolean sendFootprints(ExecutionDescriptor execution, FootprintsPacket packet) {


        if (!getConfiguration().isSendFootprints()) {
            LOG.info("submitFootprints. Sending disabled.");
            return true;
        }

        try {
            if (FootprintsDebug.CONFIG.isLogFootprints()) {
                LOG.info(" [FTPS-DBG] sending footprints packet: {}", packet);
            }

            dumpRequest(packet);

            SLHttpResult<Void> slResult = doPost(execution, packet);

            if (slResult.isStatusCodeOk()) {
                return true;
            }

            // Only 4xx responses are reported as a data rejection; other non-OK codes just return
            // false.
            int httpStatus = slResult.getStatusCode();
            if ((httpStatus >= 400) && (httpStatus < 500)) {
                CockpitNotifier.notifyDataReject(slResult, execution);
            }
        }catch (HttpExceptions.SLHttpException slHttpException) {
            CockpitNotifier.notifySubmitError(slHttpException, execution);
        }catch (Throwable e){
            CockpitNotifier.notifySubmitError(e, execution);
        }

        return false;
    }

    /**
     * The retry callback posts each attempt; a 4xx code is final because the packet itself was
     * refused, so retrying would not help, while other codes use the client's default
     * recoverability rule.
     */
    private SLHttpResult<Void> doPost(ExecutionDescriptor execution, FootprintsPacket packet){
        String requestUrl = buildUrl(execution);

        SLHttpResult<Void> slResult = getHttpClient()
                                            .sendRequestRetry(new SLHttpRequest<>(getTag(), requestUrl, packet,
                                                              Void.class,SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM),
                                                              new SLHttpClient.RequestRetry<Void>(){
                                                              @Override
                                                              public SLHttpResult<Void> execute(SLHttpRequest<Void> slRequest){
                                                                  return getHttpClient().sendPostRequest(slRequest);
                                                              }

                                                              @Override
                                                              public boolean isRecoverableError(int httpCode) {
                                                                   if ((httpCode >= 400) && (httpCode < 500)) {
                                                                       return false;  //no recover on 4xx errors
                                                                   }
                                                                   return super.isRecoverableError(httpCode);
                                                              }
                                                          });
        return slResult;
    }

    /**
     * Runs only when footprint dumping is enabled; each packet is written as JSON to
     * footprints-N.zip in the working directory, and a write failure is only logged so the upload
     * still proceeds.
     */
    private void dumpRequest(Object request) {
        if (!FootprintsDebug.CONFIG.isDumpFootprints()) {
            return;
        }

        try {
            String filename = "footprints-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);
            String json = JsonObjectMapper.toJson(request, true);

            LOG.info("Dumping footprints to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        } catch (Exception e) {
            LOG.error("Failed to dump footprints. Error:", e);
        }
    }

    protected String buildUrl(ExecutionDescriptor execution) {

        // Only whether the property is set matters here; the host comes from getServer() in both
        // branches.
        String collectorUrl = SystemPropertiesHelper.getStrPropertyIfExists("sl.collectorUrl");
        if (collectorUrl != null) {
            // For example, a configured build session "bs1" gives the path
            // v6/agents/bs1/footprints.
            return new UrlBuilder()
                          .withHost(getServer())
                          .withPath("v6", "agents", 
                                    getConfiguration().getBuildSessionId(), 
                                    "footprints")
                          .build();
        }

        // For example, an execution with build session "e1" and test stage "Unit", with configured
        // build session "bs1", gives v6/agents/e1/footprints/Unit/bs1.
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v6", "agents",
                        execution.getBuildSessionId(),
                        "footprints",
                        execution.getTestStage(),
                        getConfiguration().getBuildSessionId())
                .build();
    }

    /**
     * Tag attached to each request built in doPost.
     */
    @Override
    public String getTag() {
        return "FPS";
    }
}
