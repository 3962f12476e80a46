/*
 * TestNG tests for SLCustomHttpClient. Most replace its CustomHttpConnection with a Mockito mock
 * that returns a prepared result or throws, so no network is used. Retry and error scenarios run
 * through shared helpers from SLHttpClientTestBase, each given a fresh client. One test checks
 * that the certificate setting reaches the client's own connections without changing the JVM-wide
 * HTTPS defaults.
 */
package io.velradex.onpremise.agents.infra.http.custom;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient.RequestRetry;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest.RequestContentType;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.http.client.SLHttpClientTestBase;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.testng.annotations.Test;

public class SLCustomHttpClientTest extends SLHttpClientTestBase {

    private static final String TOKEN = "token";

    @Test
    public void sendPostRequest_initMethodIsCalled() {
        // A spy keeps the real behavior while recording calls, so the test can confirm that a POST
        // goes through initConnection.
        TestableSLCustomHttpClient httpClientMock = spy(new TestableSLCustomHttpClient());
        httpClientMock.setHttpConnection(mockHttpConnectionWithResponse(mockOkHttpResponse()));

        httpClientMock.sendPostRequest(createFakeDataRequest());
        verify(httpClientMock).initConnection(any(RequestContentType.class));
    }

    @Test
    public void ignoredCertificateErrorsApplyToTheAgentsConnectionsOnly() throws Exception {
        // The JVM-wide defaults are captured so the final asserts can check that they are the same
        // objects after the client has run its SSL setup.
        HostnameVerifier jvmVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory jvmFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty("sl.ignoreCertificateErrors", "true");
        try {
            // The client is built while the property is set, so its constructor's SSL setup sees
            // it; the finally block clears the property for later tests.
            createSLCustomHttpClient();
            // Port 1 is never contacted, because creating the connection sends nothing; the https
            // URL is what makes the cast to HttpsURLConnection hold.
            HttpsURLConnection connection = (HttpsURLConnection) new CustomHttpConnection().createHttpConnection(new URL("https://127.0.0.1:1/"), null);
            assertTrue(connection.getHostnameVerifier().verify("another.host", null));
        } finally {
            System.clearProperty("sl.ignoreCertificateErrors");
        }
        assertSame(HttpsURLConnection.getDefaultHostnameVerifier(), jvmVerifier);
        assertSame(HttpsURLConnection.getDefaultSSLSocketFactory(), jvmFactory);
    }

    @Test
    public void sendRetryRequest_initMethodIsCalled() {
        TestableSLCustomHttpClient httpClientMock = spy(new TestableSLCustomHttpClient());
        httpClientMock.setHttpConnection(mockHttpConnectionWithResponse(mockOkHttpResponse()));
        // The supplied retry never uses the connection, yet the test expects sendRequestRetry to
        // reach initConnection.
        httpClientMock.sendRequestRetry(createFakeNoDataRequest(), mockGoodRetriableRequest());
        verify(httpClientMock).initConnection(any(RequestContentType.class));
    }

    @Test(expectedExceptions = {SLHttpException.class})
    public void sendPostRequest_httpCodeNotOk_throwsSLHttpException() {
        SLCustomHttpClient httpClientMock = createSLCustomHttpClient();
        // The mock returns a 400 result without throwing, so the expected SLHttpException has to
        // come from the client's handling after sendRequest returns.
        httpClientMock.setHttpConnection(mockHttpConnectionWithResponse(mockErrHttpResponse(400)));
        httpClientMock.sendPostRequest(createFakeDataRequest());
    }

    @Test(expectedExceptions = {SLHttpException.class})
    public void sendGetRequest_httpCodeNotOk_throwsSLHttpException() {
        SLCustomHttpClient httpClientMock = createSLCustomHttpClient();
        httpClientMock.setHttpConnection(mockHttpConnectionWithResponse(mockErrHttpResponse(400)));
        httpClientMock.sendGetRequest(createFakeNoDataRequest());
    }


    @Test(expectedExceptions = {SLHttp404NotFoundException.class})
    public void sendRequest_httpClientThrows404Exception_exceptionPropagated() {
        SLCustomHttpClient httpClientMock = createSLCustomHttpClient();
        // The 404 exception thrown by the connection must reach the caller as it is, not wrapped.
        httpClientMock.setHttpConnection(mockHttpClonnectionWithException(FAKE_SL_404_EXCEPTION));
        httpClientMock.sendGetRequest(createFakeNoDataRequest());
    }

    @Test(expectedExceptions = {SLHttpException.class})
    public void sendRequest_httpClientThrowsAnyException_throwsSLHttpException() {
        SLCustomHttpClient httpClientMock = createSLCustomHttpClient();
        httpClientMock.setHttpConnection(mockHttpClonnectionWithException(FAKE_SL_EXCEPTION));
        httpClientMock.sendGetRequest(createFakeNoDataRequest());
    }

    @Test
    public void sendRequest_httpClientThrowsAnyException_responseNotHandled() throws Exception {
        // Spied so that the shared helper can inspect which client methods ran after the
        // connection threw.
        SLCustomHttpClient httpClientMock = (SLCustomHttpClient) spy(createSLCustomHttpClient());
        httpClientMock.setHttpConnection(mockHttpClonnectionWithException(FAKE_SL_EXCEPTION));
        sendRequest_httpClientThrowsAnyException_responseNotHandled(httpClientMock);
    }

    @Test(expectedExceptions = {SLHttpException.class})
    public void sendRetryRequest_retryThrowsException_throwsSLHttpException() {
        createSLCustomHttpClient().sendRequestRetry(createFakeNoDataRequest(), mockRetriableRequestWithException());
    }

    @Test
    public void sendRetryRequest_retryThrowsException_maxRetriesDone() {
        sendRetryRequest_retryThrowsException_maxRetriesDone(createSLCustomHttpClient());
    }

    @Test
    public void sendRetryRequest_nonRecoverableError405_oneRetryDone() {
        // The same helper runs with 405 here and with 401 below, while 400 goes to the helper for
        // recoverable codes.
        sendRetryRequest_nonRecoverableErrorCode_oneRetryDone(createSLCustomHttpClient(), 405);
    }

    @Test
    public void sendRetryRequest_nonRecoverableError401_oneRetryDone() {
        sendRetryRequest_nonRecoverableErrorCode_oneRetryDone(createSLCustomHttpClient(), 401);
    }

    @Test
    public void sendRetryRequest_recoverableError400_maxRetriesDone() {
        sendRetryRequest_recoverableErrorCode_maxRetriesDone(createSLCustomHttpClient(), 400);
    }

    @Test
    public void sendRetryRequest_customNotRecoverableError_oneRetryDone() {
        sendRetryRequest_customNotRecoverableError_oneRetryDone(createSLCustomHttpClient());
    }

    @Test
    public void sendRetryRequest_outOfMemoryError_oneRetryDone() {
        sendRetryRequest_outOfMemoryError_oneRetryDone(createSLCustomHttpClient());
    }

    private CustomHttpConnection mockHttpConnectionWithResponse(SLHttpResult<String> slResult) {
        CustomHttpConnection httpConnectionMock = mock(CustomHttpConnection.class);
        // Matches any arguments; the raw SLHttpResult cast lets any() match the generic result
        // parameter.
        when(httpConnectionMock.sendRequest(any(SLHttpCustomRequest.class), any(ProxyInfo.class), (SLHttpResult) any())).thenReturn(slResult);
        return httpConnectionMock;
    }

    private CustomHttpConnection mockHttpClonnectionWithException(Exception e) {
        // Stubs sendRequest to throw the given exception for any arguments.
        CustomHttpConnection httpConnectionMock = mock(CustomHttpConnection.class);
        when(httpConnectionMock.sendRequest(any(SLHttpCustomRequest.class), any(ProxyInfo.class), any())).thenThrow(e);
        return httpConnectionMock;
    }

    private SLHttpResult<String> mockOkHttpResponse() {
        // Status 200 with body "{}" and a preset response object.
        SLHttpResult<String> response = new SLHttpResult<>();
        response.setStatusCode(200);
        response.setBody("{}");
        response.setResponseObject("");
        return response;
    }

    private SLHttpResult<String> mockErrHttpResponse(int httpCode) {
        // Only the status code is set; the body and response object stay unset.
        SLHttpResult<String> response = new SLHttpResult<>();
        response.setStatusCode(httpCode);
        return response;
    }

    private RequestRetry<String> mockGoodRetriableRequest() {
        // Returns a result that has only a response object; its status code is never set.
        RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
            @Override
            public SLHttpResult<String> execute(SLHttpRequest<String> request) {
                SLHttpResult<String> goodResult = new SLHttpResult<>();
                goodResult.setResponseObject("");
                return goodResult;
            }
        };
        return fakeRetriableRequest;
    }

    private SLCustomHttpClient createSLCustomHttpClient() {
        // With a null proxy, createHttpConnection would take the direct Proxy.NO_PROXY route.
        return new SLCustomHttpClient(TOKEN, null);
    }
}
