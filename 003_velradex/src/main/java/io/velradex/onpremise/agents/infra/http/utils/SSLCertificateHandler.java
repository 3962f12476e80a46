/*
 * Builds a shared SSLContext from two JVM system properties and applies it to single HTTPS
 * connections. configureConnection calls createCustomSSLContext, which on a qualifying call runs
 * initSSLContext to choose the provider and trust managers, then caches the context in static
 * state. When neither property is true, nothing is built, the visited flag stays unset and null is
 * returned, so the properties are read again on the next call.
 */
package io.velradex.onpremise.agents.infra.http.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import io.velradex.dependencies.org.slf4j.Logger;

public final class SSLCertificateHandler {

	private static final Logger CONSOLE_LOG = LogFactory.getLogger(SSLCertificateHandler.class);

	private static final String SSL = "SSL";
	private static final String SunJSSE = "SunJSSE";

	/**
	 * Set in the finally block once an initialization attempt ends, so a failed attempt is not
	 * repeated; volatile so other threads see the change.
	 */
	private static volatile boolean sslInitVisited = false;
	private static SSLContext sslContext;


	public static SSLContext createCustomSSLContext() {

		if ( ! sslInitVisited && shouldCreateCustomSSLContext()) {
			try {
				initSSLContext();
			} catch (Throwable e) {
				CONSOLE_LOG.error("Failed configure to ignore SSL certificate errors. Error", e);
				throw new RuntimeException(e);
			} finally {
				sslInitVisited = true;
			}
		}

		return sslContext;
	}


	public static HostnameVerifier getAnyHostTrustedVerifier() {
		HostnameVerifier anyHostTrusted = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};
		return anyHostTrusted;
	}

	private static void initSSLContext() throws Exception {

		if (shouldUseSunJSSEProvider()) {
			sslContext = SSLContext.getInstance(SSL, SunJSSE);
			CONSOLE_LOG.info("Sun JSSE provider is configured.");
		} else {
			sslContext = SSLContext.getInstance(SSL);
		}
		// A null trust manager array makes init fall back to the provider's default trust
		// managers, so only the ignore property swaps in NoOpTrustManager.
		sslContext.init(null, createCustomTrustManager(), new java.security.SecureRandom());

		if (shouldIgnoreCertificateErrors()) {
			CONSOLE_LOG.info("SSLContext is configured to ignore SSL certificate errors.");
		}
	}

	/**
	 * Applies the custom context, and with ignored certificate errors the any-host verifier, to
	 * this one connection only; the JVM-wide defaults of the host application stay as they are.
	 */
	public static void configureConnection(HttpURLConnection connection) {
		SSLContext context = createCustomSSLContext();
		// Plain HTTP connections, and calls where no custom context was built, keep their existing
		// socket factory and hostname verifier.
		if (context != null && connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			if (shouldIgnoreCertificateErrors()) {
				((HttpsURLConnection) connection).setHostnameVerifier(getAnyHostTrustedVerifier());
			}
		}
	}

	private static TrustManager[] createCustomTrustManager() {
		if (shouldIgnoreCertificateErrors()) {
			return new TrustManager[]{new NoOpTrustManager()};
		}
		return null;
	}

	private static boolean shouldCreateCustomSSLContext() {
		return shouldIgnoreCertificateErrors() || shouldUseSunJSSEProvider();
	}

	public static boolean shouldIgnoreCertificateErrors() {
		// Boolean.getBoolean is true only when the property equals "true" ignoring case; an unset
		// property or any other value gives false.
		return Boolean.getBoolean("sl.ignoreCertificateErrors");
	}

	private static boolean shouldUseSunJSSEProvider() {
		return Boolean.getBoolean("sl.useSunJsseProvider");
	}

}
