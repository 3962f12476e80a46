/*
 * Parses a proxy setting once, in the constructor, into protocol, host, port, decoded credentials
 * and a java.net.URL. The steps run in this order: scheme, cutting the path, user info, then port.
 * Each rejection throws the same IllegalArgumentException message. An empty proxy keeps the "" and
 * -1 defaults and a null url.
 */
package io.velradex.onpremise.agents.infra.http.api;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import lombok.Getter;

/**
 * A proxy given as {@code [http(s)://][user:password@]host[:port][/]}. The scheme defaults to
 * http and the port to 80; user and password may be URL-encoded. A null or empty value gives an
 * empty proxy, and a value that cannot be read throws an IllegalArgumentException.
 */
@Getter
public class ProxyInfo {

    private static final String DEFAULT_PROTOCOL = "http";
    private static final int DEFAULT_PORT = 80;
    private static final String SCHEME_SEPARATOR = "://";

    private final boolean empty;
    private String protocol = "";
    private String host = "";
    private int port = -1;
    private String user = "";
    private String password = "";
    private URL url;

    public ProxyInfo(String proxyValue) {
        // A value of only whitespace counts as empty, and the trimmed text is what gets parsed.
        this.empty = proxyValue == null || proxyValue.trim().isEmpty();
        if (!empty) {
            parse(proxyValue.trim());
        }
    }

    public boolean isAuthorized() {
        return !user.isEmpty();
    }

    /**
     * The proxy as protocol://host:port, without the credentials; empty for an empty proxy.
     */
    public String getUrlString() {
        return empty ? "" : String.format("%s://%s:%s", protocol, host, port);
    }

    private void parse(String value) {
        String rest = value;
        protocol = DEFAULT_PROTOCOL;
        int schemeEnd = value.indexOf(SCHEME_SEPARATOR);
        if (schemeEnd >= 0) {
            protocol = value.substring(0, schemeEnd).toLowerCase();
            rest = value.substring(schemeEnd + SCHEME_SEPARATOR.length());
        } else if (value.toLowerCase().matches("https?(:.*)?")) {
            // "http", "http:/" or "http:abc.com": a scheme without "://" and so without a host
            throw invalid(value);
        }
        if (!protocol.equals("http") && !protocol.equals("https")) {
            throw invalid(value);
        }

        int pathStart = rest.indexOf('/');
        if (pathStart >= 0) {
            rest = rest.substring(0, pathStart);
        }

        // The last '@' ends the user info, so in "u:p@ss@host" the host is "host" and the password
        // is "p@ss".
        int userInfoEnd = rest.lastIndexOf('@');
        if (userInfoEnd >= 0) {
            String userInfo = rest.substring(0, userInfoEnd);
            rest = rest.substring(userInfoEnd + 1);
            // The first ':' splits the user from the password, so "u:a:b@h" gives user "u" and
            // password "a:b". Without a colon the password is empty.
            int passwordStart = userInfo.indexOf(':');
            user = decode(passwordStart >= 0 ? userInfo.substring(0, passwordStart) : userInfo);
            password = passwordStart >= 0 ? decode(userInfo.substring(passwordStart + 1)) : "";
        }

        // The last ':' starts the port, so "h:8080" gives host "h" and port 8080.
        int portStart = rest.lastIndexOf(':');
        if (portStart >= 0) {
            host = rest.substring(0, portStart);
            port = parsePort(rest.substring(portStart + 1), value);
        } else {
            host = rest;
            port = DEFAULT_PORT;
        }
        if (host.isEmpty()) {
            throw invalid(value);
        }

        try {
            url = new URL(protocol, host, port, "");
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(String.format("Invalid proxy value '%s'", value), e);
        }
    }

    /**
     * Only 1 to 65535 is accepted; "0", "65536" and "abc" all throw with the whole proxy value in
     * the message.
     */
    private static int parsePort(String port, String value) {
        try {
            int parsed = Integer.parseInt(port);
            if (parsed > 0 && parsed <= 65535) {
                return parsed;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw invalid(value);
    }

    private static String decode(String value) {
        try {
            // Decodes as UTF-8, so "p%40ss" becomes "p@ss" and '+' becomes a space. Every JVM
            // supports UTF-8, so the catch below is not expected to run.
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IllegalArgumentException invalid(String value) {
        return new IllegalArgumentException(String.format("Invalid proxy value '%s', expected [http(s)://][user:password@]host[:port]", value));
    }

    @Override
    public String toString() {
        if (empty) {
            return "ProxyInfo(empty)";
        }
        // The password is never printed.
        return String.format("ProxyInfo(protocol=%s, host=%s, port=%s, user=%s, authorized=%s)",
                protocol, host, port, user, isAuthorized());
    }
}
