package io.velradex.onpremise.agents.infra.urlbuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a URL from a host, path segments and query parameters. Each path segment is
 * percent-encoded on its own (a space becomes %20 and a slash %2F, so it stays inside its
 * segment); query keys and values are form-encoded (a space becomes '+').
 */
public class UrlBuilder {

	private static final String HTTP_PREFIX = "http://";
	private static final String HTTPS_PREFIX = "https://";

	private String host;
	private final List<String> pathSegments = new ArrayList<>();
	private final StringBuilder query = new StringBuilder();

	public UrlBuilder withHost(String host) {
		this.host = host;
		return this;
	}

	/**
	 * A null array is ignored. Null elements are kept and become "null" when the URL is built.
	 */
	public UrlBuilder withPath(String... segments) {
		if (segments != null) {
			for (String segment : segments) {
				pathSegments.add(segment);
			}
		}
		return this;
	}

	/**
	 * Parameters keep the order they are added in; a null value is sent as an empty one.
	 */
	public UrlBuilder withQueryParam(String key, String value) {
		// The first parameter is preceded by '?' and later ones by '&'.
		query.append(query.length() == 0 ? '?' : '&')
			 .append(encodeQuery(key))
			 .append('=')
			 .append(value == null ? "" : encodeQuery(value));
		return this;
	}

	public String build() {
		StringBuilder url = new StringBuilder();
		if (host != null) {
			// A trailing slash on the host would otherwise give an empty segment.
			url.append(host.endsWith("/") ? host.substring(0, host.length() - 1) : host);
		}
		for (String segment : pathSegments) {
			// String.valueOf turns a null segment into "null".
			url.append('/').append(encodePathSegment(String.valueOf(segment)));
		}
		return url.append(query).toString();
	}

	/**
	 * Adds "http://" to a host given without a scheme and drops a trailing slash, e.g.
	 * "127.0.0.1:16500" gives "http://127.0.0.1:16500".
	 */
	public static String resloveHost(String host) {
		if (host == null) {
			return null;
		}
		String resolved = host.trim();
		String lower = resolved.toLowerCase();
		if (!lower.startsWith(HTTP_PREFIX) && !lower.startsWith(HTTPS_PREFIX)) {
			resolved = HTTP_PREFIX + resolved;
		}
		while (resolved.endsWith("/")) {
			resolved = resolved.substring(0, resolved.length() - 1);
		}
		return resolved;
	}

	private static String encodeQuery(String value) {
		try {
			// Java always supports UTF-8, so this exception does not occur in practice.
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encodePathSegment(String segment) {
		// Form encoding differs from path encoding only in the space, which a path writes as %20.
		return encodeQuery(segment).replace("+", "%20");
	}
}
