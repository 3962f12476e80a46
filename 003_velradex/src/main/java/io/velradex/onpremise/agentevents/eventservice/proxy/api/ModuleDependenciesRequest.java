/*
 * Holds the module dependency data of a customer's application build and branch, with each field
 * bound to a JSON property of the same name. Lombok supplies accessors, toString, equality and the
 * no-argument constructor.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class ModuleDependenciesRequest {

    @JsonProperty("customerId")
    private String customerId;
    @JsonProperty("appName")
    private String appName;
    /**
     * build and branch have package access, unlike the private fields, but Lombok still generates
     * their getters and setters.
     */
    @JsonProperty("build")
    String build;
    @JsonProperty("branch")
    String branch;
    @JsonProperty("moduleDependencies")
    private List<ModuleDependencies.ModuleDependencyData> moduleDependencies;
}
