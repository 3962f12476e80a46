/*
 * Resolves the local host name once, on the first call to get, through the lazily initialized
 * holder class, and returns that cached value to every later caller. If the lookup throws,
 * UNKNOWN_HOST is cached instead and is never retried.
 */
package io.velradex.onpremise.agents.infra.env;

import java.net.InetAddress;

public final class LocalHostInfo {

    public final static String UNKNOWN_HOST = "unknown-host";

    private String hostName;

    public static String get(){
        return SingletonHolder.getInstance().hostName;
    }

    private LocalHostInfo(){
        resolveHostName();
    }

    private void resolveHostName(){
        try {
            hostName = InetAddress.getLocalHost().getHostName();

        }catch (Exception e) {
            hostName = UNKNOWN_HOST;
        }
    }

    private static class SingletonHolder {
        final static LocalHostInfo INSTANCE = new LocalHostInfo();

        static LocalHostInfo getInstance(){
            return INSTANCE;
        }
    }
}
