/*
 * Data sent with test results that names the customer, application, build, branch and lab
 * environment. Jackson ignores unknown JSON properties when reading it.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import io.velradex.onpremise.agents.infra.environment.EnvironmentData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class AgentData {
    String customerId;
    String source;
    String type; // The type of data, defaults to JUnitReport
    String appName;
    String buildName;
    String branchName;
    EnvironmentData environment;
    Boolean hasMoreRequests;

    /**
     * The one labId fills both the lab id and the environment name of a newly created
     * EnvironmentData.
     */
    public AgentData(String customerId, String appName, String buildName, String branchName, String labId, String source, String type, Boolean hasMoreRequests) {
        this.environment = new EnvironmentData();
        this.customerId = customerId;
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        this.environment.setLabId(labId);
        this.environment.setEnvironmentName(labId);
        this.source = source;
        this.type = type;
        this.hasMoreRequests = hasMoreRequests;
    }

    public Boolean getHasMoreRequests() {
        return hasMoreRequests;
    }

    /**
     * The stored field stays null or empty as given; only reads through this getter see the
     * JUnitReport fallback, so an empty string returns JUnitReport too.
     */
    public String getType() {
        if (StringUtils.isNullOrEmpty(type))
            return "JUnitReport";
        return type;
    }
}
