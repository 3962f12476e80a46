/*
 * Parses the agent argument string once, in the constructor, into an insertion-ordered map that
 * the getters then only read.
 */
package io.velradex.onpremise.agents.commons.main;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options given to a Java agent after '=': "key=value" pairs separated by commas, e.g.
 * "-javaagent:agent.jar=sl.token=...,sl.fileStorage=/tmp/store". Entries without '=' are ignored.
 */
public class AgentOptions {
    private static final String FILE_STORAGE = "sl.fileStorage";

    private final Map<String, String> parsedAgentArgs = new LinkedHashMap<>();

    public AgentOptions(String agentArgs) {
        // Null arguments leave the map empty, so getFileStorage returns null.
        if (agentArgs == null) {
            return;
        }
        for (String option : agentArgs.split(",")) {
            int separator = option.indexOf('=');
            // Splits on the first '=' only, so "a=b=c" gives key "a" and value "b=c"; requiring
            // separator > 0 also drops entries with an empty key such as "=x".
            if (separator > 0) {
                parsedAgentArgs.put(option.substring(0, separator).trim(), option.substring(separator + 1).trim());
            }
        }
    }

    public Map<String, String> getParsedAgentArgs() {
        return parsedAgentArgs;
    }

    public String getFileStorage() {
        return parsedAgentArgs.get(FILE_STORAGE);
    }
}
