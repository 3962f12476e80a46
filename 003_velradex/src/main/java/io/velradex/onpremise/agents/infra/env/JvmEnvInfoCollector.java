/*
 * Reads JVM and OS facts from standard system properties, and each of those getters returns null
 * when its property is unset. The machine name comes from LocalHostInfo and the addresses from the
 * network interfaces. The methods share no state and can be called in any order.
 */
package io.velradex.onpremise.agents.infra.env;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Facts about the running JVM and its machine.
 */
@UtilityClass
public class JvmEnvInfoCollector {

    public static String getJavaVendor() {
        return System.getProperty("java.vendor");
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public static String getJvmName() {
        return System.getProperty("java.vm.name");
    }

    public static String getOs() {
        return System.getProperty("os.name");
    }

    public static String getOsVersion() {
        return System.getProperty("os.version");
    }

    public static String getArch() {
        return System.getProperty("os.arch");
    }

    public static String getMachineName() {
        return LocalHostInfo.get();
    }

    /**
     * Only a "1.7" prefix counts: "1.7.0_80" gives true, while "1.8.0" and "17.0.1" give false,
     * and an unset version gives false.
     */
    public static boolean isJava7() {
        String version = getJavaVersion();
        return version != null && version.startsWith("1.7");
    }

    /**
     * The addresses of the machine's active, non-loopback interfaces; empty if they cannot be read.
     */
    public static List<String> getIpAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            // If no interface is found, getNetworkInterfaces may return null, and Collections.list
            // then throws, which the catch below absorbs. A failure on a later interface keeps the
            // addresses already collected.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                // IPv4 and IPv6 addresses are both kept, in interface order.
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            // no readable interface leaves the list empty
        }
        return addresses;
    }
}
