/*
 * Checks that an IOException whose cause carries the BouncyCastle matcher's message is retried
 * once and then reported. A GET surfaces it as SLHttpException, while a file download returns a
 * response whose status is not OK.
 */
package io.velradex.onpremise.agents.infra.http.client;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertFalse;

import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.core5.http.ClassicHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.client.ExceptionMatchers.BouncyCastleProviderExceptionMatcher;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;

import org.testng.annotations.Test;

public class SLApacheHttpClientTest {

    @Test
    public void aProviderErrorThatRecursIsSentOnceMoreThenReported() throws Exception {
        SLApacheHttpClient client = new SLApacheHttpClient("token", null);
        CloseableHttpClient httpClient = mock(CloseableHttpClient.class);
        // Every execute call throws, so no retry can succeed; the cause carries the exact message
        // the matcher looks for.
        when(httpClient.execute(any(ClassicHttpRequest.class))).thenThrow(
                new IOException(new InvalidAlgorithmParameterException(BouncyCastleProviderExceptionMatcher.BOUNCY_CASTLE_ERROR_MSG)));
        client.setHttpClient(httpClient);
        try {
            // The mocked client answers before any connection is made, so the address is never
            // reached.
            client.sendGetRequest(new SLHttpRequest<>("TEST", "http://127.0.0.1:1/x", Void.class));
            throw new AssertionError("no error reported");
        } catch (SLHttpException expected) {
            // Two calls: the first attempt and one retry.
            verify(httpClient, times(2)).execute(any(ClassicHttpRequest.class));
        }
        assertFalse(client.downloadFileRequest("TEST", "http://127.0.0.1:1/f", new File("target", "never-written").getPath()).isStatusCodeOk());
        // The download added two more calls, its first attempt and its retry, for four in all.
        verify(httpClient, times(4)).execute(any(ClassicHttpRequest.class));
    }
}
