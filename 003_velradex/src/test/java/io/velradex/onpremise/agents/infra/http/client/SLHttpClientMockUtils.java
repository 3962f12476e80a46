/*
 * Builds Mockito test doubles for the HTTP client layer: Apache CloseableHttpClient mocks that
 * return a canned response or throw, CloseableHttpResponse objects wrapping a mocked response with
 * a status code and body, stubbed SLHttpClient retry calls, and exception mocks with a fixed cause
 * chain. The response path goes from the status code and body to a mocked
 * BasicClassicHttpResponse, then through the reflective wrapper, then into a mocked client's
 * execute. No static state is shared between calls.
 */
package io.velradex.onpremise.agents.infra.http.client;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.ExecRuntime;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.hc.core5.http.ClassicHttpResponse;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpStatus;
import io.velradex.dependencies.org.apache.hc.core5.http.message.BasicClassicHttpResponse;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient.RequestRetry;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;

import javax.net.ssl.SSLProtocolException;

import lombok.SneakyThrows;

public class SLHttpClientMockUtils {

	/**
	 * Body given to 200 responses by the single-argument response factory.
	 */
	public static final String GOOD_EMPTY_RESPONSE = "";




	public static CloseableHttpClient mockClosebaleHttpClientWithResponse(int statusCode) {
		CloseableHttpResponse httpResponseMock = mockCloseableHttpResponse(statusCode);
		return mockCloseableHttpClient(httpResponseMock);
	}

	public static CloseableHttpClient mockClosebaleHttpClientWithResponseAndBody(int statusCode, String responseBody) {
		CloseableHttpResponse httpResponseMock = mockCloseableHttpResponse(statusCode, responseBody);
		return mockCloseableHttpClient(httpResponseMock);
	}

	public static CloseableHttpClient mockCloseableHttpClientWithException(Exception error) {
		CloseableHttpClient httpClientMock = mock(CloseableHttpClient.class);

		// execute declares checked exceptions, so the stubbing call itself has to sit inside a try
		// block.
		try {
			when(httpClientMock.execute(any(HttpUriRequest.class))).thenThrow(error);
		} catch (Exception ignored) {}
		return httpClientMock;
	}

	private static CloseableHttpClient mockCloseableHttpClient(CloseableHttpResponse httpResponseMock) {
		CloseableHttpClient httpClientMock = mock(CloseableHttpClient.class);

		try {
			when(httpClientMock.execute(any(HttpUriRequest.class))).thenReturn(httpResponseMock);
		} catch (Exception ignored) {}

		return httpClientMock;
	}

	/** Creates a response with an empty body for 200 and no body content otherwise */
	public static CloseableHttpResponse mockCloseableHttpResponse(int statusCode)
	{
		// Only 200 gets a readable body. Any other code, for example 500, leaves the body null, so
		// getContent on the entity returns null.
		String responseBody = null;
		if (statusCode == HttpStatus.SC_OK)
		{
			responseBody = GOOD_EMPTY_RESPONSE;
		}

		return mockCloseableHttpResponse(statusCode, responseBody);
	}

	/** Creates a response with given body to test the parsing capabilities */
	@SneakyThrows
	public static CloseableHttpResponse mockCloseableHttpResponse(int statusCode, String responseBody) 
	{
		// @SneakyThrows lets the checked exceptions from getContent and from the reflective
		// construction pass without being declared.
		BasicClassicHttpResponse mockResponse = mock(BasicClassicHttpResponse.class);
		when(mockResponse.getCode()).thenReturn(statusCode);

		HttpEntity httpEntity = mock(HttpEntity.class);
		if (responseBody != null)
		{
			// thenReturn hands back the same stream instance on every call, so the body can be
			// read only once per response.
			when(httpEntity.getContent()).thenReturn(new ByteArrayInputStream(responseBody.getBytes()));
		}
		else
		{
			when(httpEntity.getContent()).thenReturn(null);
		}
		when(mockResponse.getEntity()).thenReturn(httpEntity);

		return createCloseableHttpResponse(mockResponse);
	}



	/**
	 * Every sendRequestRetry call on the returned mock throws an SLHttpException carrying
	 * errorMsg.
	 */
	@SuppressWarnings("unchecked")
	public static <T> SLHttpClient mockRetryException(String errorMsg) {
		SLHttpClient httpClientMock = mock(SLHttpClient.class);

		when(httpClientMock.sendRequestRetry(any(), any()))
			.thenThrow(new SLHttpException(errorMsg));

		return httpClientMock;
	}

	@SuppressWarnings("unchecked")
	public static <T> void mockRetryResponse(SLHttpClient httpClientMock, int statusCode, SLHttpResult<T> result) {
		// The given result is changed in place and the same object is returned for every call.
		when(httpClientMock.<T>sendRequestRetry(any(), any())).
		         thenReturn(fillResult(result, statusCode));
	}

	@SuppressWarnings("unchecked")
	public static <T> void mockRetryResponse(SLHttpClient httpClientMock, int statusCode,String errorMessage, SLHttpResult<T> result) {
		// Same as the other overload, except that the status message is the supplied text and not
		// one taken from a built exception.
		when(httpClientMock.<T>sendRequestRetry(any(), any())).
				 thenReturn(fillResult(result, statusCode, errorMessage));
	}



	// Use reflection to create a new CloseableHttpResponse via its private constructor
	public static CloseableHttpResponse createCloseableHttpResponse(BasicClassicHttpResponse internalResponse) throws Exception, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		final Class<?> cl = CloseableHttpResponse.class;
		final Class<?>[] type = { ClassicHttpResponse.class, ExecRuntime.class };
		final Constructor<?> cons = cl.getDeclaredConstructor(type);
		cons.setAccessible(true);

		// Passing null for the ExecRuntime means no connection runtime is attached to the wrapper.
		return (CloseableHttpResponse)cons.newInstance(internalResponse, null);
	}

	public static RuntimeException mockBouncyCastleException() {
		RuntimeException exceptionMock = mock(RuntimeException.class);
		Throwable causeMock1 = mock(Throwable.class);
		InvalidAlgorithmParameterException causeMock2 = mock(InvalidAlgorithmParameterException.class);

		// Builds a three-level chain: the outer exception, then a plain Throwable, then an
		// InvalidAlgorithmParameterException with the stubbed message. The innermost getCause is
		// not stubbed, so it returns null and ends the chain.
		when(causeMock1.getCause()).thenReturn(causeMock2);
		when(causeMock2.getMessage()).thenReturn("parameter object not a ECParameterSpec");
		when(exceptionMock.getCause()).thenReturn(causeMock1);

		return exceptionMock;
	}

	public static RuntimeException mockSslBrokenPipeCause() {
		RuntimeException exceptionMock = mock(RuntimeException.class);
		Throwable causeMock1 = mock(Throwable.class);
		SSLProtocolException causeMock2 = mock(SSLProtocolException.class);

		// Same chain shape as above, but the innermost exception is an SSLProtocolException with
		// the message "Broken pipe".
		when(causeMock1.getCause()).thenReturn(causeMock2);
		when(causeMock2.getMessage()).thenReturn("Broken pipe");
		when(exceptionMock.getCause()).thenReturn(causeMock1);

		return exceptionMock;
	}

	@SuppressWarnings("unchecked")
	private static <T> SLHttpResult<T> fillResult(SLHttpResult<T> result, int statusCode, String errorMessage) {
		result.setStatusCode(statusCode);
		// The message is only set for codes that the result does not treat as OK.
		if (!result.isStatusCodeOk()) {
			result.setStatusMessage(errorMessage);
		}
		return result;
	}

	private static <T> SLHttpResult<T> fillResult(SLHttpResult<T> result, int statusCode) {
		result.setStatusCode(statusCode);
		if (!result.isStatusCodeOk()) {
			// The message comes from the exception type the code maps to. For example, 404 gives
			// the message of an SLHttp404NotFoundException.
			result.setStatusMessage(createFakeException(result).getMessage());
		}
		return result;
	}

	private static SLHttpException createFakeException(SLHttpResult<?> result) {
		if (404 ==  result.getStatusCode()) {
			return new SLHttp404NotFoundException(result);
		}
		return new SLHttpException(result);
	}
}
