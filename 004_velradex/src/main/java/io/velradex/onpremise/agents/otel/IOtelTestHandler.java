/*
 * Contract for pushing test start and end events; start returns a String, and end also takes a
 * nanosecond time.
 */
package io.velradex.onpremise.agents.otel;

import java.util.Map;

public interface IOtelTestHandler {

    public String pushTestStartEvent(String systemProp, String branchName, String name, Map<String, Object> baseMap);

    public void pushTestEndEvent(String systemProp, String branchName, String name, long nanoTime, Map<String, Object> currentMap);

}
