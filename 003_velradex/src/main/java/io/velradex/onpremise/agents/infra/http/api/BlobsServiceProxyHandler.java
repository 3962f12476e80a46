/*
 * Uploads a local file as a raw octet-stream POST body to a blobs endpoint addressed by build
 * session id and remote file name. Server address and HTTP client come from SLServiceProxy. The
 * send happens only when that client is an SLApacheHttpClient; for any other client the call
 * returns without sending or logging.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.FileEntity;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.file.Path;

import io.velradex.dependencies.org.slf4j.Logger;

public class BlobsServiceProxyHandler extends SLServiceProxy {

    private final static Logger LOG = LogFactory.getLogger(BlobsServiceProxyHandler.class);
    private static final String BLOB_API_URL = "/v1/agents/blobs";

    public BlobsServiceProxyHandler(final String token, final String server, final String proxy) {
        super(token, server, proxy);
    }

    @Override
    public String getTag() {
        return "BLOB";
    }

    public void sendBlobData(String buildSessionId, String blobType, Path filePath, String remoteFileName) {
        // Example: server S, session b1, type t, name f.bin gives
        // S/v1/agents/blobs/b1/f.bin?blobType=t; parts are joined as given.
        String url = getServer() + BLOB_API_URL + "/" + buildSessionId + "/" + remoteFileName + "?blobType=" + blobType;
        LOG.debug("url={}", url);
        SLHttpClient httpClient = getHttpClient();
        FileEntity fileEntity = new FileEntity(filePath.toFile(), ContentType.APPLICATION_OCTET_STREAM);
        if (httpClient instanceof SLApacheHttpClient) {
            SLApacheHttpClient slApacheHttpClient = (SLApacheHttpClient) httpClient;
            slApacheHttpClient.sendPostRequest(new SLHttpRequest<>(getTag(), url, fileEntity, Void.class));
        }
    }

    public void sendBlobData(String buildSessionId, String blobType, Path filePath) {
        // The null check lives only in this overload; the four-argument method calls
        // filePath.toFile() directly.
        if (filePath == null) {
            LOG.warn("filePath is null, skip handling");
            return;
        }
        // The remote name defaults to the last path element, so /tmp/out/cov.bin is uploaded as
        // cov.bin.
        sendBlobData(buildSessionId, blobType, filePath, filePath.getFileName().toString());
    }
}
