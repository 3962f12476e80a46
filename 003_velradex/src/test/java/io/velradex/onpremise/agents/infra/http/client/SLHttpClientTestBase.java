/*
 * Provides the base for SLHttpClient tests: per-method setup and teardown of the retry system
 * properties, plus shared scenario methods that run a request through a given client and check
 * call counts with Mockito. Each scenario wraps a RequestRetry stub in a spy so that execute calls
 * can be counted, sends a no-data request through sendRequestRetry, and compares the count with
 * either one or SLHttpConfiguration.getMaxAttempts(). The retry stubs return a fixed status code,
 * throw the shared fake SLHttpException, throw OutOfMemoryError, or report every code as
 * non-recoverable.
 */
package io.velradex.onpremise.agents.infra.http.client;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient.RequestRetry;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;

import org.mockito.Mockito;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

public class SLHttpClientTestBase {
	protected static final String REQUEST_DATA = "Fake request data";
	protected static final String FAKE_URL = "fake-url";
	protected static final String TEST_TAG = "TEST";
	protected static final String FAKE_EXCEPTION_MSG = "Fake exception";

	/**
	 * Instance fields, so each test class instance gets its own exceptions; the throwing retry
	 * stubs rethrow this same object on every attempt.
	 */
	protected SLHttpException FAKE_SL_EXCEPTION = new SLHttpException(FAKE_EXCEPTION_MSG, new SLHttpResult());
	protected SLHttp404NotFoundException FAKE_SL_404_EXCEPTION = new SLHttp404NotFoundException(new SLHttpResult<>(404));

	/**
	 * Runs before each test method and sets max attempts and attempt interval to 1, so retry
	 * scenarios finish after a single attempt.
	 */
	@BeforeMethod
	public void configure() {
		// Update http configurations, for fast failure
		SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", 1);
		SystemPropertiesHelper.setProperty("sl.httpAttemptInterval", 1);		
	}

	@AfterMethod
	public void clearProperties() {
		System.clearProperty("sl.httpMaxAttempts");
		System.clearProperty("sl.httpAttemptInterval");
		// Properties are cleared and the factory is reset after each test, so settings and cached
		// state do not carry into the next test.
		SLHttpClientFactory.resetForTestsOnly();
	}

	// ******************* More Common test case scenarios ******************************************

	protected void sendRequest_httpClientThrowsAnyException_responseNotHandled(SLHttpClient httpClientSpy) {
		try {
			httpClientSpy.sendGetRequest(createFakeNoDataRequest());
		}
		catch (Exception e) {
			// This verification only runs if sending the request threw.
			Mockito.verify(httpClientSpy, never()).handleResponse(any(), any());
		}		
	}

	protected void sendRetryRequest_retryThrowsException_maxRetriesDone(SLHttpClient httpClient) {
		RequestRetry<String> retriableRequest = Mockito.spy(mockRetriableRequestWithException());
		try {
			httpClient.sendRequestRetry(this.createFakeNoDataRequest(), retriableRequest);
		}
		catch (SLHttpException e) {
			// Verified inside the catch block against the configured attempt count, which is 1
			// under this class's setup.
			Mockito.verify(retriableRequest, times(SLHttpConfiguration.getMaxAttempts())).execute(any());
		}		
	}

	protected void sendRetryRequest_outOfMemoryError_oneRetryDone(SLHttpClient httpClient) {

		RequestRetry<String> retriableRequest = Mockito.spy(mockRetriableRequestWithOutOfMemory());
		try {
			httpClient.sendRequestRetry(this.createFakeNoDataRequest(), retriableRequest);
		}
		catch (SLHttpException e) {
			// Expects exactly one execute call when the request throws OutOfMemoryError.
			Mockito.verify(retriableRequest).execute(any());
		}
	}

	protected void sendRetryRequest_nonRecoverableErrorCode_oneRetryDone(SLHttpClient httpClient, int httpCode) {
		RequestRetry<String> retriableRequest = Mockito.spy(mockRetriableRequestWithCode(httpCode));
		httpClient.sendRequestRetry(this.createFakeNoDataRequest(), retriableRequest);
		// No exception is expected here; the spy must have been executed exactly once for the
		// given code.
		Mockito.verify(retriableRequest).execute(any());
	}

	protected void sendRetryRequest_recoverableErrorCode_maxRetriesDone(SLHttpClient httpClient, int httpCode) {
		RequestRetry<String> retriableRequest = Mockito.spy(mockRetriableRequestWithCode(httpCode));
		httpClient.sendRequestRetry(this.createFakeNoDataRequest(), retriableRequest);
		// Expects as many execute calls as the configured maximum number of attempts.
		Mockito.verify(retriableRequest, times(SLHttpConfiguration.getMaxAttempts())).execute(any());
	}

	protected void sendRetryRequest_customNotRecoverableError_oneRetryDone(SLHttpClient httpClient) {
		RequestRetry<String> retriableRequest = Mockito.spy(mockRetriableRequestWithNotRecoverableError());
		httpClient.sendRequestRetry(this.createFakeNoDataRequest(), retriableRequest);
		// The stub both throws and reports every code as non-recoverable; exactly one execute call
		// is expected.
		Mockito.verify(retriableRequest).execute(any());
	}
	
	protected SLHttpRequest<String> createFakeDataRequest() {
		return new SLHttpRequest<>(TEST_TAG, FAKE_URL, REQUEST_DATA, String.class);
	}

	protected SLHttpRequest<String> createFakeNoDataRequest() {
		// The cast gives the null data argument the static type String.
		return new SLHttpRequest<String>(TEST_TAG, FAKE_URL, (String) null, String.class);
	}

	protected RequestRetry<String> mockRetriableRequestWithCode(int statusCode) {
		RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
			@Override
			public SLHttpResult<String> execute(SLHttpRequest<String> request) {
				// Each attempt returns a new result holding only the given status code.
				return new SLHttpResult<>(statusCode);
			}
		};
		return fakeRetriableRequest;
	}

	protected RequestRetry<String> mockRetriableRequestWithException() {
		RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
			@Override
			public SLHttpResult<String> execute(SLHttpRequest<String> request) {
				throw FAKE_SL_EXCEPTION;
			}
		};
		return fakeRetriableRequest;
	}

	protected RequestRetry<String> mockRetriableRequestWithOutOfMemory() {
		RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
			@Override
			public SLHttpResult<String> execute(SLHttpRequest<String> request) {
				throw new OutOfMemoryError(FAKE_EXCEPTION_MSG);
			}
		};
		return fakeRetriableRequest;
	}

	protected RequestRetry<String> mockRetriableRequestWithNotRecoverableError() {
		RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {

			@Override
			public SLHttpResult<String> execute(SLHttpRequest<String> request) {
				throw FAKE_SL_EXCEPTION;
			}

			@Override
			public boolean isRecoverableError(int httpCode) {
				return false;
			}
		};
		return fakeRetriableRequest;
	}

}
