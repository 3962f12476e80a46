/*
 * Converts HTTP bodies between strings and streams: a request body is written as UTF-8 bytes,
 * gzip-compressed when asked, to a caller's output stream, and a response stream is read back into
 * a string set on the result. putRequestBodyToStream reads the body and compression flag from the
 * request and delegates to putBodyStringToStream; setResponseBody delegates to streamToString.
 */
package io.velradex.onpremise.agents.infra.http.utils;

import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class HttpRequestResponseMapper {

	public static void putRequestBodyToStream(SLHttpCustomRequest request, OutputStream output) throws Exception {
		putBodyStringToStream(request.getRequestBody(), request.isCompressRequestBody(), output);
	}

	public static void putBodyStringToStream(String requestBodyAsString, boolean compressBody, OutputStream output) throws Exception {
		byte[] requestBodyAsBytes;
		DataOutputStream dataOutputSteam = null;

		// A null body becomes empty, so nothing is written uncompressed, or only a gzip header and
		// trailer when compression is on.
		requestBodyAsString = requestBodyAsString == null ? "" : requestBodyAsString;
		requestBodyAsBytes = requestBodyAsString.getBytes(StandardCharsets.UTF_8);

		try {
			dataOutputSteam = new DataOutputStream(output);
			if (compressBody) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The gzip stream must be closed before toByteArray so its trailer reaches baos;
				// reading the bytes earlier would give a truncated archive.
				try (GZIPOutputStream gzos = new GZIPOutputStream(baos)) {
					gzos.write(requestBodyAsBytes);
				}
				byte[] gzippedBytes = baos.toByteArray();
				requestBodyAsBytes = gzippedBytes;
			}

			dataOutputSteam.write(requestBodyAsBytes);
		} finally {
			// Closing the wrapper also closes the caller's output stream, so it cannot be written
			// to after this call.
			if (dataOutputSteam != null) {
				dataOutputSteam.close();
			}
		}
	}


	public static <T> void setResponseBody(SLHttpResult<T> response, InputStream stream) {
		if (null != stream) {
			response.setBody(streamToString(stream));
		} else {
			// A null stream yields an empty body rather than null.
			response.setBody("");
		}
	}


	public static String streamToString(InputStream stream) {

		if (stream == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		String line;

		BufferedReader bufferedReader = null;
		try {
			InputStreamReader streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
			bufferedReader = new BufferedReader(streamReader);
			// readLine drops line terminators, so a multi-line body such as "a\nb" comes back as
			// "ab".
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();

		} catch (Exception e) {
			throw new RuntimeException("Failed to read from InputStream. Error:", e);
		} finally {

			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (Exception e) {
			}

		}
	}

}
