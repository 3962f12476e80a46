package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A test execution as the backend reports it: its descriptor plus the build it runs against.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecutionData extends ExecutionDescriptor {
    /**
     * With callSuper = true, equals and hashCode also compare the ExecutionDescriptor fields, not
     * just these three.
     */
    private String appName;
    private String buildName;
    private String branchName;
}
