/*
 * Sends a LogData payload for a lab and customer, optionally under an application name, and
 * returns a boolean outcome.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

public interface LogsServiceProxy {

    boolean sendLogs(String labId, String customerId, LogData logData);
    boolean sendLogs(String labId, String customerId, String appName, LogData logData);
}
