/*
 * Adds multipart uploads to SLApacheHttpClient. Callers add file or stream parts to a builder held
 * by the instance, then postMultipart sends all of them in one POST and starts a fresh builder for
 * the next upload.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPost;
import io.velradex.dependencies.org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This class adds multipart upload functionality to SLApacheHttpClient.
 */
public class ExtendedHttpClient extends SLApacheHttpClient {

    /**
     * Collects parts until postMultipart sends them and replaces the builder.
     */
    private MultipartEntityBuilder multipartEntityBuilder = null;

    public ExtendedHttpClient(String token, ProxyInfo proxyInfo) {
        this(token, proxyInfo, MultipartEntityBuilder.create());
    }

    public ExtendedHttpClient(String token, ProxyInfo proxyInfo, MultipartEntityBuilder multipartEntityBuilder) {
        super(token, proxyInfo);
        // A null builder is replaced with a new one, so this field is never null.
        this.multipartEntityBuilder = multipartEntityBuilder != null ? multipartEntityBuilder : MultipartEntityBuilder.create();
    }

    public void addFileToMultipartEntity(String filePath) throws FileNotFoundException {
        addFileToMultipartEntity(filePath, ContentType.APPLICATION_JSON);
    }

    private void addFileToMultipartEntity(String filePath, ContentType contentType) throws FileNotFoundException {
        File file = new File(filePath);
        // The file is opened here, so a missing path fails with FileNotFoundException when the
        // part is added. The part is named after the file's base name, so "/tmp/out/report.json"
        // becomes "report.json". Every part uses the form field name "file".
        multipartEntityBuilder.addBinaryBody("file", new FileInputStream(file), contentType, file.getName());
    }

    /**
     * Defaults the content type to JSON, as the file variant does.
     */
    public void addInputStreamToMultipartEntity(InputStream inputStream, String name) throws FileNotFoundException {
        addInputStreamToMultipartEntity(inputStream, name, ContentType.APPLICATION_JSON);
    }

    public void addInputStreamToMultipartEntity(InputStream inputStream, String name, ContentType contentType) throws FileNotFoundException {
        multipartEntityBuilder.addBinaryBody("file", inputStream, contentType, name);
    }

    public SLHttpResult<Void> postMultipart(String serviceTag, String url) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(multipartEntityBuilder.build());

        // If sendHttpRequest throws, the reset below is skipped and the added parts stay in the
        // builder.
        SLHttpResult<Void> response = sendHttpRequest(new SLHttpRequest(serviceTag, url, Void.class), httpPost,  null);

        // Clears the parts so the next upload does not send them again.
        resetMultipartEntity();

        return response;
    }

    private void resetMultipartEntity() {
        multipartEntityBuilder = MultipartEntityBuilder.create();
    }
}
