/*
 * Downloads a file with an unauthorized HTTP GET and keeps the response so the caller can then
 * read its status code and body stream. readFile must run first: before that, the status is -1 and
 * the stream is null. If the request fails with a Bouncy Castle provider error, the SunEC provider
 * is moved to the top and the request is sent once more. The provider order is restored in finally
 * after each attempt.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpGet;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor;

import java.io.InputStream;

public class FileDownloadReader implements FileDownloadExecutor.FileReader {
	
	private final CloseableHttpClient httpClient;
    private final HttpRequestConfigurator requestConfigurator;
    private final SecurityProvidersOrganizer securityProvidersOrganizer;

	
	/**
	 * Set by readFile and read by both getters; stays null if execute throws.
	 */
	private CloseableHttpResponse response = null;
	// The provider error gets one more try; if that fails too, the error is thrown.
	private boolean retried = false;
		
	public FileDownloadReader(CloseableHttpClient httpClient, HttpRequestConfigurator requestConfigurator, SecurityProvidersOrganizer securityProvidersOrganizer)  {
		this.httpClient = httpClient;
        this.requestConfigurator = requestConfigurator;
        this.securityProvidersOrganizer = securityProvidersOrganizer;
    }

	@Override
	public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {
        try {
            HttpGet httpGet = new HttpGet(fromUrl);
            requestConfigurator.configureRequest(httpGet, AuthorizationMode.UNAUTHORIZED);

            response = httpClient.execute(httpGet);
        } catch (Throwable e) {
            // retried is never reset, so later readFile calls on the same reader rethrow the
            // provider error at once.
            if (ExceptionMatchers.isBouncyCastleProviderException(e) && !retried) {
                // Set the EC provider as the FIRST provider and retry
                retried = true;
                securityProvidersOrganizer.moveSunECProviderOnTop();
                readFile(fromUrl, proxyInfo);
                return;
            } else {
                throw e;
            }

        } finally {
            // Restore the security providers to the original order
            securityProvidersOrganizer.restoreOriginalOrder();
        }
    }

	@Override
	public int getStatusCode() {
		if (response != null) {
			return response.getCode();
		}
		// -1 signals that no response has been received.
		return -1;
	}

	@Override
	public InputStream getInputSTream() throws Throwable {
		// Returns null when there is no response or the response carries no entity.
		if (response != null && response.getEntity() != null) {
			return response.getEntity().getContent();
		}
		return null;
	}
}
