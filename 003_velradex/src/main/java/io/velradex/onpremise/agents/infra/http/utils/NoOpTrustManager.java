package io.velradex.onpremise.agents.infra.http.utils;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate. Used only when the user turns certificate checks off with
 * sl.ignoreCertificateErrors=true (see {@link SSLCertificateHandler}).
 */
public class NoOpTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	/**
	 * Returning without an exception accepts any server chain.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// An empty array, never null, as X509TrustManager requires.
		return new X509Certificate[0];
	}
}
